/*
 * Turns the user's drags on the seek bar into seeks and label updates. Changes made in code, such
 * as ProgressUpdater's setProgress calls, arrive with fromUser false and are ignored.
 */
package com.peltavio.fireworks.foguete;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio45834 audio;
  
  SeekBarListener(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      // The label follows the drag even when no playlist is playing, but the service seeks only
      // for a playlist.
      if (this.audio.isPlayingPlaylist()) {
        this.audio.audioService.seekTo(progress);
      }
      this.audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
