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
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
