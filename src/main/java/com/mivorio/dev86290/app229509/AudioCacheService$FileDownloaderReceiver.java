package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto the service's map and rebroadcasts them as AudioCache
 * actions. URIs the map does not know are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService ac) {
        super();
        service = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

            // service.cache is non-null here, because onDestroy unregisters this receiver before
            // clearing the map.
            if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.TO_PATH");
                service.cache.setState(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        // This starts a new if chain instead of continuing the one above; the actions differ, so
        // at most one branch runs.
        if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.TO_PATH");
                // Only a finished download sets the flag; deleteItem clears it.
                service.cache.setFlag(fromUri, true);
                service.cache.setState(fromUri, CacheState.DOWNLOADED);

                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }

        } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                // Cancellation only updates the state; no AudioCache broadcast is sent.
                service.cache.setState(fromUri, CacheState.CANCELLED);
            }

        } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                service.cache.setState(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE");
                // Without a message, the generic error broadcast is sent.
                if (errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorMessage(fromUri, errorMessage);
                else
                    service.broadcastError();
            }

        }
    }
}
