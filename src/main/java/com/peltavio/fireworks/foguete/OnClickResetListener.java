/*
 * Clears showingTrackInfo on any button click. Which button was pressed is ignored.
 */
package com.peltavio.fireworks.foguete;

import android.content.DialogInterface;

final class OnClickResetListener
  implements DialogInterface.OnClickListener
{
  final Audio45834 audio;
  
  OnClickResetListener(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
