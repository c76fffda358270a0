/*
 * Turns the downloader service's broadcasts into cache status changes and AudioCache broadcasts.
 * Each branch reads FROM_URI and acts only when it is non-empty and the cache already has an item
 * for it. Broadcasts for any other URI are ignored. DOWNLOADING and DOWNLOADED update the status
 * and relay the URI and path. CANCELLED only updates the status. ERROR updates the status and
 * broadcasts an error. It uses service.cache directly, without the service's null-checking
 * wrappers, so the cache must exist; onDestroy unregisters this receiver before it nulls the
 * cache.
 */
package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService container) {
        service = container;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Take action depending on the status
        // Specify different intent handling for different
        // responses
        if ("com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            // downloading
            final String uri = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    final String filepath = intent
                            .getStringExtra("com.peltavio.fireworks.foguete.extra.TO_PATH");
                    service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(uri, filepath);
                }
            }
        }

        // A fresh if rather than else-if, but the action strings differ, so a single broadcast
        // runs at most one branch.
        if ("com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // Item was downloaded from a link
            final String fromURI = intent
                    .getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
            if (fromURI != null && fromURI.length() > 0) {
                if (service.cache.hasItem(fromURI)) {
                    final String filepath = intent
                            .getStringExtra("com.peltavio.fireworks.foguete.extra.TO_PATH");
                    // tell cache the download was a success
                    service.cache.setDownloaded(fromURI, true);
                    // The TO_PATH from the broadcast is only relayed. The path stored by download
                    // through generatePath is left as it was.
                    service.cache.setStatus(fromURI, CacheStatus.DOWNLOADED);
                    final boolean autoplay = intent.getBooleanExtra(
                            "com.peltavio.fireworks.foguete.extra.AUTOPLAY",
                            false);
                    // Download completed:
                    service.broadcastDownloaded(fromURI,
                            filepath, autoplay);
                }
            }
        } else if ("com.peltavio.fireworks.foguete.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // cancelling -> reset
            final String uri = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    // No broadcast follows a cancel, so listeners see it only through the entry's
                    // status.
                    service.cache.setStatus(uri, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.peltavio.fireworks.foguete.FileDownloader.broadcast.ERROR".equals(action)) {
            // error
            final String uri = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    service.cache.setStatus(uri, CacheStatus.ERROR);
                    final String errormsg = intent
                            .getStringExtra("com.peltavio.fireworks.foguete.extra.ERROR_MESSAGE");
                    // error in download
                    if (errormsg != null && errormsg.length() > 0) {
                        service.broadcastErrorMessage(uri, errormsg);
                    } else{
                        service.broadcastError();
                    }
                }
            }
        }  // end action error
    } // end onReceive
} // end FileDownloaderReceiver class
