package com.peltavio.fireworks.foguete;

import android.content.DialogInterface;

final class OnClickResetListener
  implements DialogInterface.OnClickListener
{
  final Audio45834 audio;
  
  OnClickResetListener(Audio45834 paramAudio45834)
  {
    this.audio = paramAudio45834;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The button index is ignored, so any button clears the flag.
    this.audio.showingTrackInfo = false;
  }
}
