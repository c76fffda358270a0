package com.peltavio.fireworks.foguete;

/**
 * Shows dialog 2 with only the item's title and location and every tag field blank. Unlike the
 * callbacks, this clears pendingTrackItem before the fields are set.
 */
final class MetadataFallbackTask
  implements Runnable
{
  final Audio45834 outer;
  final AudioItem item;
  
  MetadataFallbackTask(Audio45834 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(Audio45834.DIALOG_METADATA_PROGRESS);
    this.outer.activeTask = null;
    this.outer.pendingTrackItem = null;
    this.outer.trackInfoTitle = this.item.getTitle();
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.getLocation();
    this.outer.trackInfoScrollY = 0;
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(Audio45834.DIALOG_AUDIO_TRACK_INFO);
  }
}
