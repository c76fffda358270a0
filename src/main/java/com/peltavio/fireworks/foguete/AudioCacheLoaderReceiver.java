/*
 * Handles the loader service's result broadcasts for the AudioCacheService passed in, acting only
 * when the broadcast's FILENAME equals the service's loadingFile. On LOADED it swaps in the cache
 * carried by the intent, clears a matching queued file, attaches a LoadCallback and rebroadcasts
 * LOADED. On CANCELLED or ERROR it rebroadcasts the outcome. Every accepted branch ends by
 * clearing loading and loadingFile.
 */
package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the broadcasts of the AudioCacheLoader service */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(final AudioCacheService container) {
        service = container;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Take action depending on the status
        // Specify different intent handling for different
        // responses
        if ("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String loadedFile = intent
                    .getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            // Matching loadingFile drops stale results: if startLoad("b.dat") replaced an
            // in-flight "a.dat", a late LOADED for "a.dat" changes nothing.
            if (loadedFile != null && loadedFile.equals(service.loadingFile)) {
                service.loadedFile = loadedFile;
                // Replaces the whole cache object, so the new object gets its own callback below.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.peltavio.fireworks.foguete.extra.AUDIO_CACHE");
                if (loadedFile.equals(service.queuedFile)) {
                    // Clear the queued file
                    service.queuedFile = "";
                }
                service.cache.setCallback(new LoadCallback(this));
                // Loading completed:
                service.broadcastLoaded(loadedFile);
                // Emptying loadingFile lets a later startLoad of the same name proceed, since
                // startLoad refuses a name equal to loadingFile.
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String file = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            if (file != null && file.equals(service.loadingFile)) {
                // loading cancelled -> reset
                service.broadcastCancelled(file);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String file = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            // broadcastError sends an empty FILE, so listeners cannot tell which file failed.
            if (file != null && file.equals(service.loadingFile)) {
                // error in loading
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
