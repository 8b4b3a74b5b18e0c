package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results for one AudioCacheService. Broadcasts whose file name differs
 * from the load in flight are ignored, which drops results of superseded requests.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService ac) {
        super();
        service = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {

                service.cacheFileName = fileName;
                // The loaded map replaces the service's map. The listener from onCreate stays on
                // the old map, so one is attached to this map below.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app229509.extra.AUDIO_CACHE");

                if (fileName.equals(service.pendingFile)) service.pendingFile = "";

                service.cache.addListener(new AudioCacheLoaderListener(this));

                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {

                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {

                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
