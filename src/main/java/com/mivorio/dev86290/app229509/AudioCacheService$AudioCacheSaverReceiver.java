package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Receiver for AudioCacheSaver broadcasts.
 */

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Each result counts only if its file name matches the save in flight. On success,
     * cancellation and error alike, a pending file is then loaded, so a playback switch never
     * waits on a failed save.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService ac) {
        super();
        service = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {

                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFile = "";

                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    // loadCache clears the pending name itself only when it starts a load; this
                    // also clears it when loadCache returns early.
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {

                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFile = "";

                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {

                service.broadcastError();
                service.saving = false;
                service.savingFile = "";

                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
