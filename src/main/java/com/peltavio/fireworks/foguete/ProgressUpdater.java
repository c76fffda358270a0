/*
 * Updates the seek bar and elapsed-time label from the playback position, then reschedules itself
 * one second later while playback continues. Without a service or a seek bar nothing happens, and
 * the chain ends on the first run in which the player is not playing.
 */
package com.peltavio.fireworks.foguete;

final class ProgressUpdater
  implements Runnable
{
  final Audio45834 audio;
  
  ProgressUpdater(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getCurrentPosition();
        // A position of -1 is still passed to the bar as it is, but the label shows 0:00 instead
        // of a formatted time.
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime("0:00");
        }
        if (this.audio.audioService.isPlaying()) {
          // Drops copies posted by other updateSeekBar calls, so one update runs per second.
          this.audio.seekBar.removeCallbacks(this.audio.progressUpdater);
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
        }
      }
    }
  }
}
