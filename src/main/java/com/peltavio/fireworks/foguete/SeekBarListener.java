package com.peltavio.fireworks.foguete;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio45834 audio;
  
  SeekBarListener(Audio45834 paramAudio45834)
  {
    this.audio = paramAudio45834;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Only user changes act, so setProgress calls from ProgressUpdater never trigger a seek. The
    // time label updates even when no playlist is playing.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist()) {
        this.audio.audioService.seekTo(paramInt);
      }
      this.audio.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
