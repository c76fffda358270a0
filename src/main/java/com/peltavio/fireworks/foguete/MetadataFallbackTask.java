package com.peltavio.fireworks.foguete;

/**
 * Shows dialog 2 with only the item's title and location and every tag field blank. Unlike the
 * callbacks, this calls access$5100 before the fields are set.
 */
final class MetadataFallbackTask
  implements Runnable
{
  final Audio45834 outer;
  final AudioItem item;
  
  MetadataFallbackTask(Audio45834 paramAudio45834, AudioItem paramAudioItem)
  {
    this.outer = paramAudio45834;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audio45834.access$4400(this.outer);
    Audio45834.access$5100(this.outer);
    this.outer.trackInfoTitle = this.item.getTitle();
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoStats = "";
    this.outer.trackInfoLocation = this.item.getLocation();
    Audio45834.access$4800(this.outer);
    this.outer.infoDialogVisible = true;
    this.outer.showDialog(2);
  }
}
