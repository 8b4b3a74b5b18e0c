/*
 * Drives Podcast3384_PlaylistManager through started-service intents (EXPAND, SAVE, LOAD and
 * CANCEL) and records every result broadcast in received, in arrival order. Helper run starts one
 * job, uses ServiceHost.waitFor to wait for the count-th broadcast, and returns it. Because
 * received is never cleared, counts go up across a whole test. The tests cover expanding resource
 * arrays into a playlist, the save and load round trip, load's age and error statuses, and a
 * cancelled manager being replaced.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = "com.mivorio.dev86290.app229509.";
    /**
     * Actions and broadcasts share the Podcast3384.PlaylistManager prefix, while extras use a
     * prefix without Podcast3384.
     */
    private static final String ACTION = P + "Podcast3384.PlaylistManager.action.";
    private static final String BROADCAST = P + "Podcast3384.PlaylistManager.broadcast.";
    private static final String EXTRA = P + "PlaylistManager.extra.";
    private static final long HOUR = 3600000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // The filter covers the four PLAYLIST_ broadcasts plus ERROR, so other broadcasts never
        // enter received.
        for (String b : "LOADED NOT_LOADED EXPANDED SAVED".split(" ")) {
            filter.addAction(BROADCAST + "PLAYLIST_" + b);
        }
        filter.addAction(BROADCAST + "ERROR");
        // Adding the default category lets broadcasts that carry it still match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * The playlist id is podcast3384, and the expand result echoes it as PLAYLIST_ID.
     */
    private static Playlist seed() {
        return new PlaylistExpander("podcast3384", "Podcast").setSource("http://h/").withTitle("The Podcast")
                .withDescription("About").withTags("talk").build();
    }

    // starts a job and waits for broadcast number count
    private Intent run(String action, Intent extras, int count) {
        // setPackage keeps the intent within this app.
        Intent intent = new Intent(ACTION + action).setPackage(app.getPackageName()).putExtras(extras);
        app.startService(intent);
        assertTrue(action, ServiceHost.waitFor(() -> received.size() >= count, 5000));
        // count is one-based, so broadcast number count is at index count - 1.
        return received.get(count - 1);
    }

    private Intent load(String name, int count) {
        return run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", name), count);
    }

    /**
     * The timestamp is set by hand so a test can make the file as old, or as far in the future, as
     * it needs.
     */
    private void writeFile(String name, long timestamp) throws Exception {
        PlaylistFile file = new PlaylistFile(seed());
        file.timestamp = timestamp;
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput(name, 0))) {
            file.write(out);
        }
    }

    private String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    @Test
    public void expandSavesAndLoadsThePodcastArrays() {
        // With SAVE_AFTER_EXPANDING set, one job sends two broadcasts: EXPANDED first, then SAVED.
        Intent expanded = run("EXPAND", new Intent().putExtra(EXTRA + "PLAYLIST", seed())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.podcast3384_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.podcast3384_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.podcast3384_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.podcast3384_track_types)
                .putExtra(EXTRA + "FILENAME", "podcast.plist")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true), 1);
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", expanded.getAction());
        Playlist playlist = expanded.getParcelableExtra(EXTRA + "PLAYLIST");
        // The expanded playlist has one item for each entry of the four arrays, which is three
        // items.
        assertEquals(3, playlist.size());
        assertEquals("podcast3384", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        for (int i = 0; i < 3; i++) {
            AudioItem item = playlist.getItem(i);
            assertEquals(array(R.array.podcast3384_files)[i], item.getUri());
            assertEquals(array(R.array.podcast3384_titles)[i], item.getTitle());
            assertEquals(array(R.array.podcast3384_descriptions)[i], item.getDescription());
            assertTrue(item.isDownloadable() && item.getUri().startsWith("http://"));
        }
        assertTrue(ServiceHost.waitFor(() -> received.size() >= 2, 5000));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", received.get(1).getAction());
        // Once both broadcasts are in, neither the saving flag nor the expanding flag is still
        // set.
        assertFalse(Podcast3384_PlaylistManager.isSaving(app) || Podcast3384_PlaylistManager.isExpanding(app));

        // The load is the third broadcast of this test, after EXPANDED and SAVED.
        Intent loaded = load("podcast.plist", 3);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", loaded.getAction());
        Playlist back = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(back.isSame(playlist) && back.isEquivalent(playlist));
        assertEquals(playlist.getItem(2).getDescription(), back.getItem(2).getDescription());
        // The loaded playlist reports its owner as Podcast3384.
        assertEquals("Podcast3384", back.getOwnerName());
        assertFalse(Podcast3384_PlaylistManager.isLoading(app));
    }

    @Test
    public void loadTellsStaleMissingAndBadFilesApart() throws Exception {
        // A file 25 hours old is stale and one 23 hours old loads, so the default age limit lies
        // between them; a timestamp in the future is also stale.
        long now = System.currentTimeMillis();
        writeFile("old", now - 25 * HOUR);
        writeFile("future", now + HOUR);
        writeFile("young", now - 23 * HOUR);
        try (FileOutputStream out = app.openFileOutput("bad", 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        String[][] cases = {
                {"old", "PLAYLIST_NOT_LOADED", "STALE"}, {"future", "PLAYLIST_NOT_LOADED", "STALE"},
                {"young", "PLAYLIST_LOADED", null}, {"missing", "PLAYLIST_NOT_LOADED", "NOT_FOUND"},
                {"bad", "PLAYLIST_NOT_LOADED", "ERROR_LOADING"}, {"", "ERROR", "ERROR_LOADING"}};
        for (int i = 0; i < cases.length; i++) {
            // Each load is the next broadcast, so case i is broadcast number i + 1.
            Intent answer = load(cases[i][0], i + 1);
            assertEquals(cases[i][0], BROADCAST + cases[i][1], answer.getAction());
            assertEquals(cases[i][0], cases[i][2], answer.getStringExtra(EXTRA + "STATUS"));
        }
        // MAX_AGE_MILLISECS 0 lets the 25-hour-old file load, so 0 turns the age check off.
        Intent old = run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", "old")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L), cases.length + 1);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", old.getAction());
    }

    @Test
    public void saveWritesAndCancelEndsTheManager() {
        Intent saved = run("SAVE", new Intent().putExtra(EXTRA + "PLAYLIST", seed())
                .putExtra(EXTRA + "FILENAME", "saved"), 1);
        assertEquals(BROADCAST + "PLAYLIST_SAVED", saved.getAction());
        // The current manager instance is kept so the next job can be shown to run on another one.
        Podcast3384_PlaylistManager manager = ServiceHost.get(Podcast3384_PlaylistManager.class);

        app.startService(new Intent(ACTION + "CANCEL").setPackage(app.getPackageName()));
        ServiceHost.deliver();
        // the cancelled manager stopped itself; the next job runs on a new one
        assertEquals(BROADCAST + "PLAYLIST_LOADED", load("saved", 2).getAction());
        assertNotSame(manager, ServiceHost.get(Podcast3384_PlaylistManager.class));
    }
}
