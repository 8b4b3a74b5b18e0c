/*
 * Handles one request at a time on the IntentService worker thread: it takes a file name from the
 * FILENAME extra, parses that file with AudioCacheMap.read and broadcasts the outcome. The cancel
 * flag set in onDestroy wins over a finished read, so the caller hears CANCELLED even when the map
 * was parsed.
 */
package com.mivorio.dev86290.app229509;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and answers with
 * exactly one broadcast carrying FILENAME: LOADED with AUDIO_CACHE (an empty map when the file
 * does not exist yet), CANCELLED or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Set when the service is destroyed while a load runs.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");

        AudioCacheMap map = null;
        // A null or empty name skips the read and leaves map null, so the answer is ERROR.
        if (fileName != null && fileName.length() > 0) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
                try {
                    map = AudioCacheMap.read(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            } catch (IOException | IllegalArgumentException e) {
                // A bad header, an unknown state or a truncated file leaves map null, so ERROR is
                // sent; the finally block above has already closed the stream.
                e.printStackTrace();
            }
        }

        Intent answer = new Intent();
        // CATEGORY_DEFAULT is added so that receivers filtering on the default category match.
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        if (cancelled) {
            answer.setAction("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.CANCELLED");
        } else if (map != null) {
            answer.setAction("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.LOADED");
            answer.putExtra("com.mivorio.dev86290.app229509.extra.AUDIO_CACHE", map);
        } else {
            answer.setAction("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(answer);
    }
}
