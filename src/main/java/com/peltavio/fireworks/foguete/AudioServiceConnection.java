/*
 * Connects the playback service to the Audio45834 screen when binding completes: it stores the
 * service, starts seek-bar updates and reconciles the screen's playlist with the service's. If the
 * service already holds a non-empty list that matches the screen's, the screen adopts the
 * service's object. If the service has no list or an empty one, the screen's list is pushed into
 * the service. bindingInProgress is cleared last, whichever path ran.
 */
package com.peltavio.fireworks.foguete;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
  implements ServiceConnection
{
  final Audio45834 audio;
  
  AudioServiceConnection(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a CacheBinder wrapping an AudioService. Any other type throws
    // ClassCastException here, before serviceBound is set.
    this.audio.audioService = ((AudioService)((CacheBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    // A player that is already paused starts the auto-hide timer immediately.
    if (this.audio.audioService.getState() == PlayerState.Paused) {
      this.audio.startAutoHide();
    }
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service list that does not match leaves both sides unchanged.
        if (this.audio.playlist.isSameAs(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.updateQueue();
          this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
          PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.updateQueue();
        this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
      }
      if (this.audio.firstLoad)
      {
        this.audio.updateModeIndicators();
        this.audio.bindPlaylistToList(this.audio.getListView());
      }
    }
    this.audio.bindingInProgress = false;
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
