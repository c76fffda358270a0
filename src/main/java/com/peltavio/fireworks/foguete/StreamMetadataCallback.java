/*
 * Fills the track-info fields for one item from a stream status report and opens the track-info
 * dialog. A usable status appends the current song to the title and builds a multi-line shoutcast
 * summary. A null status, or the instance returned by StreamStatus.empty(), gives only the item's
 * title and a blank summary. Artist, album and year are blank in both cases.
 */
package com.peltavio.fireworks.foguete;

final class StreamMetadataCallback
  implements StreamStatusListener
{
  final Audio45834 outer;
  final AudioItem item;
  
  StreamMetadataCallback(Audio45834 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onStreamStatus(StreamStatus status)
  {
    this.outer.removeDialog(Audio45834.DIALOG_METADATA_PROGRESS);
    this.outer.activeTask = null;
    // The empty check compares references, so a distinct status object with no data takes the
    // filled path.
    if ((status != null) && (status != StreamStatus.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // An empty current song leaves the title unchanged. Otherwise, for example, title "Radio"
      // and song "Hit" become Radio, a blank line, then Hit.
      if (status.getCurrentSong().length() > 0) {
        this.outer.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + status.getCurrentSong());
      } else {
        this.outer.trackInfoTitle = this.item.getTitle();
      }
      // Summary lines, in order: online or offline (any non-zero status counts as online), current
      // and unique listeners, peak, maximum and bitrate. They are joined by the platform separator
      // with none after the last line.
      this.outer.trackInfoShoutcast = new StringBuilder()
        .append(status.getOnlineStatus() != 0 ? this.outer.getString(R.string.metadata_status_online)
          : this.outer.getString(R.string.metadata_status_offline)).append(lineSeparator)
        .append(this.outer.getString(R.string.metadata_current_listeners, Integer.valueOf(status.getCurrentListeners()),
          Integer.valueOf(status.getUniqueListeners()))).append(lineSeparator)
        .append(this.outer.getString(R.string.metadata_peak_listeners, Integer.valueOf(status.getPeakListeners()))).append(lineSeparator)
        .append(this.outer.getString(R.string.metadata_max_listeners, Integer.valueOf(status.getMaxListeners()))).append(lineSeparator)
        .append(this.outer.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate()))).toString();
    }
    else
    {
      this.outer.trackInfoTitle = this.item.getTitle();
      this.outer.trackInfoShoutcast = "";
    }
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoDescription = this.item.getLocation();
    this.outer.trackInfoScrollY = 0;
    // The flag is set before the dialog is shown.
    this.outer.showingTrackInfo = true;
    // The pending item is cleared only after the fields are filled, right before the dialog opens.
    this.outer.pendingTrackItem = null;
    this.outer.showDialog(Audio45834.DIALOG_AUDIO_TRACK_INFO);
  }
}
