/*
 * Tests AudioCacheMap's defaults for unknown URIs, its downloaded flag, its state listener and
 * CacheState labels. It then runs the AudioCacheLoader service on a missing and a corrupt file and
 * checks the broadcasts it answers with.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    /**
     * Prefix of every action and extra name used in these tests.
     */
    private static final String P = "com.mivorio.dev86290.app229509.";
    private static final String URI = "http://podcast.invalid/ep1.mp3";

    @Test
    public void unknownUriReadsAsDefaultsUntilASetterCreatesIt() {
        AudioCacheMap map = new AudioCacheMap();
        // Reads on an unknown URI create nothing: isCached stays false and the shared empty
        // CacheItem comes back.
        assertFalse(map.isCached(URI));
        assertFalse(map.isReady(URI));
        assertEquals(CacheState.NONE, map.getState(URI));
        assertEquals("", map.getPath(URI));
        assertEquals(0, map.getSavedPosition(URI));
        assertSame(CacheItem.empty(), map.getCacheItem(URI));

        map.setSavedPosition(URI, 77);
        // Any setter creates the entry, so a single saved position makes the URI cached.
        assertTrue(map.isCached(URI));
        map.setPath(URI, "/sdcard/ep1.mp3");
        // getUrl finds an entry by its path, the reverse of setPath.
        assertEquals(URI, map.getUrl("/sdcard/ep1.mp3"));
        map.setItemState(URI, 99, CacheState.PAUSED);
        // setItemState sets position and state in one call.
        assertEquals(99, map.getSavedPosition(URI));
        assertEquals(CacheState.PAUSED, map.getCacheItem(URI).getState());
    }

    @Test
    public void readyIsTheDownloadedFlagNotTheState() {
        AudioCacheMap map = new AudioCacheMap();
        map.setState(URI, CacheState.DOWNLOADED);
        // The DOWNLOADED state alone does not make the entry ready.
        assertFalse(map.isReady(URI));
        map.setDownloaded(URI, true);
        assertTrue(map.isReady(URI));
        assertTrue(map.getCacheItem(URI).isDownloaded());
    }

    @Test
    public void listenerIsToldOfEachStateChangeOnly() {
        AudioCacheMap map = new AudioCacheMap();
        List<String> told = new ArrayList<>();
        map.addListener((key, state) -> told.add(key + " " + state));
        map.setState(URI, CacheState.QUEUED);
        map.setState(URI, CacheState.QUEUED);
        map.setPath(URI, "/x");
        map.setDownloaded(URI, true);
        map.setSavedPosition(URI, 5);
        map.setItemState(URI, 6, CacheState.PLAYING);
        // Repeating the same state, or setting path, flag or position, tells the listener nothing;
        // setItemState does.
        assertEquals(List.of(URI + " QUEUED", URI + " PLAYING"), told);
    }

    @Test
    public void labelsComeFromResourcesAndNoneHasNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", CacheState.NONE.getLabel(context));
        assertEquals(context.getString(R.string.cache_state_downloading), CacheState.DOWNLOADING.getLabel(context));
    }

    @Test
    public void loaderAnswersEmptyForAMissingFileAndErrorForABadOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A private app file holding text that is not a cache.
        try (OutputStream out = app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            out.write("not a cache".getBytes());
        }
        List<Intent> answers = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "AudioCacheLoader.broadcast.LOADED");
        filter.addAction(P + "AudioCacheLoader.broadcast.ERROR");
        // With this category in the filter, broadcasts that carry CATEGORY_DEFAULT still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter);
        for (String name : new String[] {"missing.dat", "bad.dat"}) {
            app.startService(new Intent(app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", name));
        }
        // Both services are started in turn, and the answers are expected in the same order within
        // 10000 ms.
        assertTrue(ServiceHost.waitFor(() -> answers.size() == 2, 10000));
        assertTrue(answers.get(0).getAction().endsWith("LOADED"));
        // A missing file still yields LOADED, with an empty map.
        AudioCacheMap loaded = answers.get(0).getParcelableExtra(P + "extra.AUDIO_CACHE");
        assertFalse(loaded.isCached(URI));
        assertTrue(answers.get(1).getAction().endsWith("ERROR"));
        // The ERROR answer names the file that failed.
        assertEquals("bad.dat", answers.get(1).getStringExtra(P + "extra.FILENAME"));
    }
}
