/*
 * Robolectric tests of the Podcast3384 list screen, with ServiceHost standing in for Android's
 * service handling. open() offers the cache and audio services before the activity is built, so
 * that its bindService calls connect, and start() then waits for three rows and a connected cache
 * service. Tests record the playlist manager's broadcasts, tap rows, and drive the audio service
 * through started intents plus ServiceHost.deliver(). They also read track info from a local HTTP
 * server that serves a stats page, and feed error states to the screen. ServiceHost.waitFor is the
 * usual way to let asynchronous work and posted main-thread work finish.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    /**
     * Package prefix shared by the app's action and extra names.
     */
    private static final String P = "com.mivorio.dev86290.app229509.";
    /**
     * Prefix of the playlist manager's action and broadcast names, which are nested under
     * Podcast3384.
     */
    private static final String MANAGER = P + "Podcast3384.PlaylistManager.";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Podcast3384 open() {
        // Both offers must come before buildActivity; a bind made before its intent is offered
        // would not connect.
        ServiceHost.offer(P + "AudioCache.action.START");
        ServiceHost.offer(P + "audio.action.START");
        return Robolectric.buildActivity(Podcast3384.class).setup().get();
    }

    private Podcast3384 start() {
        Podcast3384 screen = open();
        // Three rows match the bundled podcast3384 arrays; a non-null cacheService shows the bind
        // has been delivered.
        assertTrue(ServiceHost.waitFor(() -> screen.getListAdapter().getCount() == 3 && screen.cacheService != null, 5000));
        return screen;
    }

    /**
     * Passing no convertView builds a fresh row, so it shows the adapter's current state.
     */
    private static View row(Podcast3384 screen, int i) {
        return screen.getListAdapter().getView(i, null, screen.getListView());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> listen() {
        List<String> got = new ArrayList<>();
        // The filter covers the five manager broadcasts. Each one received is recorded by the last
        // dot-separated part of its action, so "...broadcast.PLAYLIST_SAVED" is recorded as
        // "PLAYLIST_SAVED".
        IntentFilter filter = new IntentFilter();
        for (String b : "PLAYLIST_LOADED PLAYLIST_NOT_LOADED PLAYLIST_EXPANDED PLAYLIST_SAVED ERROR".split(" "))
            filter.addAction(MANAGER + "broadcast." + b);
        // The category lets broadcasts sent with CATEGORY_DEFAULT, as the error test sends them,
        // match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver stays registered for the rest of the test, so a second start() is recorded
        // into the same list.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        return got;
    }

    @Test
    public void firstStartExpandsAndSavesThenALaterStartLoads() {
        // Nothing is saved at first, so loading fails, the playlist is expanded and then saved, in
        // exactly that order. The second start in the same application finds the save and only
        // loads.
        List<String> got = listen();
        Podcast3384 first = start();
        String[] titles = app.getResources().getStringArray(R.array.podcast3384_titles);
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], text(row(first, i), R.id.item_title));
        // The save can come after the rows appear, hence this wait before the exact sequence is
        // checked.
        assertTrue(ServiceHost.waitFor(() -> got.contains("PLAYLIST_SAVED"), 5000));
        assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), got);
        got.clear();
        Podcast3384 later = start();
        assertEquals(List.of("PLAYLIST_LOADED"), got);
        assertTrue(later.playlist.isSame(first.playlist));
    }

    @Test
    public void tapOpensTheEpisodeScreenOnThatEpisode() {
        Podcast3384 screen = start();
        // Position 1 must reach the episode screen both as TRACK_INDEX and through the playlist it
        // carries.
        shadowOf(screen.getListView()).performItemClick(1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(P + "Podcast3384_Episode", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TRACK_INDEX", -1));
        assertTrue(screen.playlist.isSame((Playlist) opened.getParcelableExtra("PLAYLIST")));
    }

    @Test
    public void refreshDropsTheMarkOfARemovedDownloadAndStalePlayingStates() throws Exception {
        // Set before start() so the screen and the cache see external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast3384 screen = start();
        AudioCacheService cache = screen.cacheService;
        String[] uri = app.getResources().getStringArray(R.array.podcast3384_files);
        // kept exists on disk, but removed.mp3 in the same folder is never created. Both are
        // marked downloaded, so the refresh has to drop only the second.
        File kept = File.createTempFile("kept", ".mp3");
        cache.setPath(uri[0], kept.getPath());
        cache.setPath(uri[1], new File(kept.getParent(), "removed.mp3").getPath());
        for (int i = 0; i < 2; i++) {
            cache.setDownloaded(uri[i], true);
            cache.setState(uri[i], CacheState.DOWNLOADED);
        }
        // A PLAYING state with no player running is stale, and the refresh turns it to STOPPED.
        cache.setState(uri[2], CacheState.PLAYING);
        // Before the refresh, row 1 still shows the downloaded mark for its missing file.
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.item_downloaded).getVisibility());
        screen.refreshCacheStates();
        // The refresh finishes asynchronously, hence the wait.
        assertTrue(ServiceHost.waitFor(() -> !cache.isReady(uri[1]) && cache.getState(uri[2]) == CacheState.STOPPED, 5000));
        assertTrue(cache.isReady(uri[0]));
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.item_downloaded).getVisibility());
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.item_downloaded).getVisibility());
        assertEquals(CacheState.STOPPED.getLabel(app), text(row(screen, 2), R.id.item_status));
    }

    private void send(String action) {
        // The track index 1 targets the row checked below. deliver() then runs onStartCommand,
        // since Robolectric starts no service by itself.
        app.startService(new Intent(P + "audio.action." + action).setPackage(app.getPackageName())
                .putExtra(P + "extra.TRACK_INDEX", 1).putExtra(P + "extra.PLAYER_TYPE", 2));
        ServiceHost.deliver();
    }

    @Test
    public void playerBarFollowsThePlayerOnThisPlaylist() {
        Podcast3384 screen = start();
        // Registers item 1's URI with a 120000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen.playlist.getItem(1).getUri()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        View bar = screen.findViewById(R.id.player_panel);
        assertEquals(View.GONE, bar.getVisibility());
        send("PLAY");
        assertTrue(ServiceHost.waitFor(() -> bar.getVisibility() == View.VISIBLE, 3000));
        // Advancing the main looper clock by 2000 ms moves the played position, shown as "0:02".
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("0:02", screen.currentTimeView.getText().toString());
        assertEquals(120000, screen.seekBar.getMax());
        assertEquals(CacheState.STREAMING.getLabel(app), text(row(screen, 1), R.id.item_status));
        send("PAUSE");
        // While paused the time text blinks. showTimeNext true means it is hidden now, and after
        // 500 ms of looper time it shows again.
        assertTrue(ServiceHost.waitFor(() -> screen.showTimeNext, 3000));
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
        assertEquals(CacheState.PAUSED.getLabel(app), text(row(screen, 1), R.id.item_status));
        send("STOP");
        // STOP hides the player bar again.
        assertTrue(ServiceHost.waitFor(() -> bar.getVisibility() == View.GONE, 3000));
    }

    private static Playlist playlist(String uri, String kind) {
        // A one-item playlist with the id "info", whose type decides how showTrackInfo looks the
        // item up.
        return new PlaylistExpander("info", "Info").withResources(new String[] { uri },
                new String[] { "Show" }, new String[] { "About the show" }, new String[] { kind }).build();
    }

    private static String info(Podcast3384 screen, String uri, String kind) {
        // Shows info for item 0 and returns the dialog's text. The positive button must dismiss
        // the dialog and clear showingTrackInfo once the looper idles.
        screen.playlist = playlist(uri, kind);
        screen.showTrackInfo(0);
        assertTrue(ServiceHost.waitFor(() -> screen.showingTrackInfo, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = text(dialog.getWindow().getDecorView(), R.id.track_info_text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.showingTrackInfo);
        return text;
    }

    @Test
    public void trackInfoReadsMetadataStreamStatsOrFallsBack() throws Exception {
        Podcast3384 screen = start();
        // Maps whatever file descriptor the retriever is given to the data source "track", so the
        // metadata added below is found when a resource is read by descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "track");
        DataSource track = DataSource.toDataSource("track");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // An existing drawable is given as a RESOURCE uri. The name with "_missing" has no
        // metadata, so only the title and description remain.
        String resource = app.getPackageName() + ":drawable/ic_downloaded_mark";
        assertEquals("Show\n\nArtist: The Artist\n\nAlbum: The Album\n\nYear: 1999\n\nAbout the show",
                info(screen, resource, "RESOURCE"));
        assertEquals("Show\n\nAbout the show", info(screen, resource + "_missing", "RESOURCE"));

        // A zero-count latch lets the page be sent at once.
        HttpServer server = server(new CountDownLatch(0));
        try {
            // The server answers only at /7.html, yet the item's path is /stream, so the stats
            // come from the screen asking the stream's host and port for that page. The asserts
            // read 5 as the current listeners, 4 as unique listeners, 128 as the bitrate and the
            // last field as the song.
            String stats = info(screen, "http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "STREAM");
            assertTrue(stats, stats.startsWith("Show\n\nArtist - Song\n\nStatus: online\nCurrent Listeners: 5 (4 unique)"));
            assertTrue(stats, stats.contains("Bitrate: 128\n\nAbout the show"));
        } finally {
            server.stop(0);
        }

        // A plain URI item has no track info, so a toast is shown instead of a dialog.
        screen.playlist = playlist("http://podcast.example.com/a.mp3", "URI");
        screen.showTrackInfo(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    // a Shoutcast server's stats page, sent once the gate opens
    private static HttpServer server(CountDownLatch gate) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            try {
                // Blocks the server's handler thread, so the client's request stays pending until
                // the test counts the gate down.
                gate.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and still sends the page.
                Thread.currentThread().interrupt();
            }
            byte[] page = "<html><body>5,1,9,100,4,128,Artist - Song</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void cancellingTheWaitStopsTheTrackInfoTask() throws Exception {
        Podcast3384 screen = start();
        // The closed gate keeps the stats request hanging, so the wait dialog stays up.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = server(gate);
        screen.playlist = playlist("http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "STREAM");
        screen.showTrackInfo(0);
        // Kept to check its state after the screen clears the field.
        AsyncTask task = (AsyncTask) screen.trackInfoTask;
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Cancelling the wait dialog must cancel the task and clear trackInfoTask.
        wait.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(task.isCancelled());
        assertNull(screen.trackInfoTask);
        // The page now arrives, but the cancelled task must not show the info dialog within a
        // second.
        gate.countDown();
        assertFalse(ServiceHost.waitFor(() -> screen.showingTrackInfo, 1000));
        server.stop(0);
    }

    // the manager's error answers, told apart through StateSwitchMap
    @Test
    public void errorStatesExpandOnlyAfterALoadError() {
        // The list need not load here. clearStartedServices drops the services started during
        // startup, so only those started in answer to each broadcast are seen.
        Podcast3384 screen = open();
        shadowOf(app).clearStartedServices();
        String[] states = { "ERROR_SAVING", "CANCELLED_LOADING", "ERROR_EXPANDING", "ERROR_LOADING" };
        for (String state : states) {
            app.sendBroadcast(new Intent(MANAGER + "broadcast.ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(P + "PlaylistManager.extra.STATUS", state));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            // Only ERROR_LOADING makes the screen start the manager's EXPAND action. Each of the
            // other three states starts nothing, and the state names the failing case.
            assertEquals(state, state.equals("ERROR_LOADING") ? MANAGER + "action.EXPAND" : null,
                    started == null ? null : started.getAction());
        }
        // After these errors the empty view shows the list error text.
        assertEquals(app.getString(R.string.podcast_list_error), text(screen.getWindow().getDecorView(), android.R.id.empty));
    }

    @Test
    public void preferencesAndAboutAsOnTheEpisodeScreen() {
        Podcast3384 screen = start();
        // Menu items open the preferences screen and the about dialog, and the episode screen's
        // home item returns to the list.
        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.about);
        assertEquals("About Mivorio Podcast", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        Podcast3384_Episode episode = Robolectric.buildActivity(Podcast3384_Episode.class).setup().get();
        shadowOf(episode).clickMenuItem(android.R.id.home);
        assertEquals(Podcast3384.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
    }
}
