/*
 * Handles each request on the IntentService worker thread: it takes FILENAME and the parcelled
 * AudioCacheMap from the intent, writes the map with AudioCacheMap.write to FILENAME plus .tmp,
 * and renames that file over the target. result starts as ERROR and is only raised to CANCELLED or
 * SAVED, so every failed step, including a renameTo that returns false, ends in the ERROR
 * broadcast.
 */
package com.mivorio.dev86290.app229509;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map of each request to the app's private file FILENAME and answers with
 * exactly one SAVED, CANCELLED or ERROR broadcast carrying FILENAME. The map is written to a
 * temporary file first, so a failed save leaves the last saved map in place.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Set when the service is destroyed while a save runs.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app229509.extra.AUDIO_CACHE");

        String result = "ERROR";
        if (fileName != null && fileName.length() > 0 && map != null) {
            String tempName = fileName + ".tmp";
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempName, Context.MODE_PRIVATE)));
                try {
                    map.write(out);
                } finally {
                    out.close();
                }
                // A save interrupted by onDestroy keeps the old file: the rename is skipped and
                // the temp file is deleted below.
                if (cancelled) {
                    result = "CANCELLED";
                } else if (getFileStreamPath(tempName).renameTo(getFileStreamPath(fileName))) {
                    result = "SAVED";
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // This runs on every path once the inputs were valid, so no .tmp file outlives a
            // failed or cancelled save; after a successful rename the temp file no longer exists.
            File temp = getFileStreamPath(tempName);
            if (temp.exists()) temp.delete();
        }

        Intent answer = new Intent();
        answer.setAction("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        sendBroadcast(answer);
    }
}
