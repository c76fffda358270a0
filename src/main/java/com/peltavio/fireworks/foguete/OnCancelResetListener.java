/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity stops treating track info
 * as displayed.
 */
package com.peltavio.fireworks.foguete;

import android.content.DialogInterface;

final class OnCancelResetListener
  implements DialogInterface.OnCancelListener
{
  final Audio45834 audio;
  
  OnCancelResetListener(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
