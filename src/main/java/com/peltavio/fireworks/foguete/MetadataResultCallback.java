/*
 * Fills the activity's track-info fields for one item from loaded metadata and opens the
 * track-info dialog. The progress dialog and active task are cleared first. Title and description
 * come from the item; artist, album and year come from the metadata, or are blank when it is null.
 * The shoutcast field is always blank.
 */
package com.peltavio.fireworks.foguete;

final class MetadataResultCallback
  implements MetadataListener
{
  final Audio45834 outer;
  final AudioItem item;
  
  MetadataResultCallback(Audio45834 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.outer.removeDialog(Audio45834.DIALOG_METADATA_PROGRESS);
    this.outer.activeTask = null;
    this.outer.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.outer.trackInfoArtist = metadata.getArtist();
      this.outer.trackInfoAlbum = metadata.getAlbum();
      this.outer.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.getLocation();
    this.outer.trackInfoScrollY = 0;
    // pendingTrackItem is cleared only after every field is set, just before the dialog opens.
    this.outer.showingTrackInfo = true;
    this.outer.pendingTrackItem = null;
    this.outer.showDialog(Audio45834.DIALOG_AUDIO_TRACK_INFO);
  }
}
