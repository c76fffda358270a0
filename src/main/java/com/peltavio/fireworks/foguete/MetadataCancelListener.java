/*
 * Cancels the pending metadata lookup when its progress dialog is cancelled, dropping the pending
 * item and task and removing the dialog. When no task is active, the cancel does nothing.
 */
package com.peltavio.fireworks.foguete;

import android.content.DialogInterface;

final class MetadataCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio45834 audio;
  
  MetadataCancelListener(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.activeTask != null)
    {
      this.audio.activeTask.cancel(true);
      this.audio.pendingTrackItem = null;
      this.audio.activeTask = null;
      this.audio.removeDialog(Audio45834.DIALOG_METADATA_PROGRESS);
    }
  }
}
