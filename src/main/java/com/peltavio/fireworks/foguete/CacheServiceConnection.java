/*
 * Stores the cache service on the activity once bound and asks it to load the named cache file. On
 * disconnect, both the flag and the reference are cleared so that later code sees no service.
 */
package com.peltavio.fireworks.foguete;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Audio45834 audio;
  
  CacheServiceConnection(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((CacheBinder)binder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.requestLoad("Audio45834_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.cacheServiceBound = false;
    this.audio.audioCacheService = null;
  }
}
