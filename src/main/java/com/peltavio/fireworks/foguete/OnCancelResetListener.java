package com.peltavio.fireworks.foguete;

import android.content.DialogInterface;

final class OnCancelResetListener
  implements DialogInterface.OnCancelListener
{
  final Audio45834 audio;
  
  OnCancelResetListener(Audio45834 paramAudio45834)
  {
    this.audio = paramAudio45834;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Cancelling the info dialog clears the flag, just as OnClickResetListener does for button
    // clicks.
    this.audio.showingTrackInfo = false;
  }
}
