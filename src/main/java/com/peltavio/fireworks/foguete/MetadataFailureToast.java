package com.peltavio.fireworks.foguete;

import android.widget.Toast;

final class MetadataFailureToast
  implements Runnable
{
  final Audio45834 audio;
  
  MetadataFailureToast(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void run()
  {
    // Removes dialog 3 and reports the failure. showingTrackInfo is left unchanged.
    this.audio.removeDialog(Audio45834.DIALOG_METADATA_PROGRESS);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
