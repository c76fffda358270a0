package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService container) {
        service = container;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Take action depending on the status
        // Specify different intent handling for different
        // responses
        if ("com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String savedFile = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            // Only the outcome of the current save counts. Results for other names are ignored.
            if (savedFile != null && savedFile.equals(service.savingFile)) {
                // Saving completed:
                service.broadcastSaved(savedFile);
                // Saving state is cleared before the queued load starts, so a new request is not
                // blocked.
                service.saving = false;
                service.savingFile = "";
                // Check if there is queued file to be loaded.
                if (service.queuedFile != null && service.queuedFile.length() > 0) {
                    // Start loading queued file
                    service.startLoad(service.queuedFile);
                    service.queuedFile = "";
                }
            }
        } else if ("com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            // cancelling -> reset
            final String file = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            // As with SAVED, an older save's cancellation is ignored.
            if (file != null && file.equals(service.savingFile)) {
                service.broadcastCancelled(file);
                service.saving = false;
                service.savingFile = "";
                // Check if there is queued file to be loaded.
                if (service.queuedFile != null && service.queuedFile.length() > 0) {
                    // Start loading queued file
                    service.startLoad(service.queuedFile);
                    service.queuedFile = "";
                }
            }
        } else if ("com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            // Saving error
            final String file = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
            if (file != null && file.equals(service.savingFile)) {
                // error in saving
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                // Check if there is queued file to be loaded.
                if (service.queuedFile != null && service.queuedFile.length() > 0) {
                    service.startLoad(service.queuedFile);
                    service.queuedFile = "";
                }
            }
        }
    }
}
