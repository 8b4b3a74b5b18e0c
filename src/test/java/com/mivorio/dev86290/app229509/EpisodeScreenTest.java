/*
 * Drives the episode screen against the running audio and cache services under Robolectric,
 * checking its texts, buttons, menus and status labels as a user plays, seeks, downloads and
 * deletes. setUp mounts external storage, gives every media source a 125 s duration, serves three
 * episode files from a local HTTP server, starts both services, loads the podcast's cache file,
 * and builds a three-episode playlist dated three hours back. open() launches the screen at a
 * track and waits until it holds both services. The menu helpers build a fresh menu on every call,
 * so its items follow the current state.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    private static final String P = "com.mivorio.dev86290.app229509.";
    /**
     * One response part of 150000 zero bytes; episode 3 sends 40 of them.
     */
    private static final byte[] BODY = new byte[150000];
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private AudioCacheService cache;
    private Playlist playlist;
    private Podcast3384_Episode ep;
    private MenuBuilder options;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source lasts 125000 ms, which the screen shows as the total "2:05".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        // Episode URLs are this base plus the number and ".mp3", such as /ep3.mp3, which serve()
        // sends slowly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ep";
        cache = (AudioCacheService) ((CacheBinder) ServiceHost.offer(P + "AudioCache.action.START")).getService();
        ServiceHost.offer(P + "audio.action.START");
        // the list screen has loaded the podcast's cache before an episode opens
        cache.requestCacheFile("Podcast3384_cache.dat");
        assertTrue(ServiceHost.waitFor(() -> "Podcast3384_cache.dat".equals(cache.cacheFileName), 5000));
        PlaylistFile file = new PlaylistFile();
        file.id = "Podcast3384";
        // 10800000 ms is three hours, shown as "3 hr. ago"; the pattern writes the date in that
        // form with English day and month names.
        String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(System.currentTimeMillis() - 10800000);
        for (int i = 1; i <= 3; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = builder.url = base + i + ".mp3";
            builder.name = "Episode " + i;
            builder.duration = 125;
            AudioItem item = builder.build();
            // Episode 3 has no description, so the screen shows "No description".
            item.description = i < 3 ? "About " + i : null;
            item.date = date;
            file.items.add(item);
        }
        playlist = new Playlist(file, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // episode 3 comes slowly, so its download can be watched and cancelled
    private void serve(HttpExchange exchange) throws IOException {
        boolean slow = exchange.getRequestURI().getPath().equals("/ep3.mp3");
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declared length: 40 × 150000 = 6000000 bytes for episode 3, shown as 5.7 MB (6000000
            // / 1048576 ≈ 5.72), and 150000 for the others.
            exchange.sendResponseHeaders(200, (slow ? 40 : 1) * BODY.length);
            // each part comes after a pause, so every download is seen DOWNLOADING
            for (int i = 0; i < (slow ? 40 : 1); i++) {
                Thread.sleep(50);
                out.write(BODY);
                out.flush();
            }
        } catch (IOException | InterruptedException e) { // cancelled
        }
    }

    private void open(int track) {
        Intent intent = new Intent(app, Podcast3384_Episode.class).putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", track);
        ep = Robolectric.buildActivity(Podcast3384_Episode.class, intent).setup().get();
        assertTrue(ServiceHost.waitFor(() -> ep.audioService != null && ep.cacheService != null, 3000));
    }

    private String text(int id) {
        TextView view = (TextView) ep.findViewById(id);
        // A hidden view reads as an empty string, so tests can assert that a label is absent.
        return view.isShown() ? view.getText().toString() : "";
    }

    private boolean shown(int id) {
        return ep.findViewById(id).isShown();
    }

    private SeekBar seekBar() {
        return (SeekBar) ep.findViewById(R.id.seekbar);
    }

    private void await(java.util.function.BooleanSupplier condition) {
        assertTrue(ServiceHost.waitFor(condition, 8000));
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ContextMenuBuilder contextMenu() {
        ContextMenuBuilder menu = new ContextMenuBuilder(ep);
        // Items are built for the buttons view; contextItems calls this for every size and
        // getItem, so each call gets a freshly built menu.
        ep.onCreateContextMenu(menu, ep.findViewById(R.id.buttons), null);
        return menu;
    }

    private List<Integer> contextItems() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < contextMenu().size(); i++) ids.add(contextMenu().getItem(i).getItemId());
        return ids;
    }

    private void context(int id) {
        assertTrue(ep.onContextItemSelected(contextMenu().findItem(id)));
    }

    private boolean optionShown(int id) {
        // Stored in a field so that option() selects from the same menu it has just prepared.
        options = new MenuBuilder(ep);
        ep.onCreateOptionsMenu(options);
        ep.onPrepareOptionsMenu(options);
        return options.findItem(id).isVisible();
    }

    private void option(int id) {
        // Builds and prepares the menu before the item is selected.
        optionShown(id);
        ep.onOptionsItemSelected(options.findItem(id));
    }

    @Test
    public void opensTheTrackWithItsSavedPosition() {
        // A saved position of 61000 ms shows as "1:01" and sets the seek bar to 61000.
        cache.setSavedPosition(base + "2.mp3", 61000);
        open(1);
        assertEquals("Mivorio Podcast", ep.getSupportActionBar().getTitle());
        assertEquals("Episode 2", text(R.id.title_text));
        assertEquals("2 of 3", text(R.id.track_text));
        assertEquals("3 hr. ago", text(R.id.date_text));
        assertEquals("About 2", text(R.id.description_text));
        assertEquals("1:01", text(R.id.time_current));
        assertEquals(61000, seekBar().getProgress());
        assertEquals("2:05", text(R.id.time_total));
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        // Episode 3 has no description.
        ep.loadTrack(2);
        assertEquals("No description", text(R.id.description_text));
    }

    @Test
    public void playPauseSeekRewindAndStopDriveThePlayer() {
        cache.setSavedPosition(base + "2.mp3", 61000);
        open(1);
        ep.findViewById(R.id.play).performClick();
        await(() -> ep.audioService.isPlaying());
        assertEquals(base + "2.mp3", ep.audioService.getCurrentItem().getUri());
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        assertEquals("Streaming", text(R.id.status_text));
        // 61000 + 2500 = 63500 ms, shown as "1:03".
        advance(2500);
        assertEquals("1:03", text(R.id.time_current));
        ep.findViewById(R.id.pause).performClick();
        await(() -> "Paused".equals(text(R.id.status_text)));
        // While paused, the current time blinks: its visibility differs at two points 500 ms
        // apart.
        advance(500);
        boolean visible = shown(R.id.time_current);
        advance(500);
        assertNotEquals(visible, shown(R.id.time_current));
        // A click on the button area resumes playback and shows the time again.
        ep.findViewById(R.id.buttons).performClick();
        await(() -> ep.audioService.isPlaying());
        assertTrue(shown(R.id.time_current));
        assertEquals("Streaming", text(R.id.status_text));
        // Calls the listener as a user drag to 90000, which must seek the player.
        shadowOf(seekBar()).getOnSeekBarChangeListener().onProgressChanged(seekBar(), 90000, true);
        advance(100);
        assertTrue(ep.audioService.getPosition() >= 90000);
        assertEquals("1:30", text(R.id.time_current));
        option(R.id.rewind);
        advance(100);
        assertTrue(ep.audioService.getPosition() < 1000);
        // Context item 17 stops playback, as the wait below checks.
        context(17);
        await(() -> ep.audioService.getPlaybackState() == PlaybackState.Stopped);
        assertTrue(shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void gotoCurrentTrackAndPlayerBroadcasts() {
        open(1);
        ep.findViewById(R.id.play).performClick();
        await(() -> ep.audioService.isPlaying());
        // With episode 2 playing and episode 1 shown, the option to go to the current track is
        // offered and brings back episode 2.
        ep.loadTrack(0);
        assertTrue(optionShown(R.id.goto_current_track));
        option(R.id.goto_current_track);
        assertEquals("Episode 2", text(R.id.title_text));
        // a state change of another track resets the screen
        ep.loadTrack(0);
        app.startService(new Intent(P + "audio.action.PAUSE").setPackage(app.getPackageName()));
        await(() -> ep.audioService.isPaused());
        assertTrue(shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
        // A PLAY intent for index 2 makes the screen follow and show track 3.
        app.startService(new Intent(P + "audio.action.PLAY").setPackage(app.getPackageName())
                .putExtra(P + "extra.TRACK_INDEX", 2).putExtra(P + "extra.PLAYER_TYPE", 2));
        await(() -> "3 of 3".equals(text(R.id.track_text)));
        // With no playlist, the option only shows a toast.
        ep.playlist = null;
        option(R.id.goto_current_track);
        assertEquals("No playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadModeDownloadsThenPlays() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("play_mode", "DOWNLOAD").commit();
        open(1);
        List<String> seen = new ArrayList<>();
        ep.findViewById(R.id.play).performClick();
        // add always returns true, so the condition rests on isPlaying; each poll records the
        // status it saw, which shows Downloading came before playback.
        await(() -> seen.add(text(R.id.status_text)) && ep.audioService.isPlaying());
        assertTrue(seen.contains("Downloading"));
        assertTrue(ep.audioService.isPlayingLocalFile());
        assertEquals("Playing", text(R.id.status_text));
        ep.loadTrack(0);
        context(12);
        await(() -> "Downloaded".equals(text(R.id.status_text)));
        // Read before the delete, so the file's existence can still be checked afterwards.
        String path = cache.getPath(base + "1.mp3");
        assertTrue(new File(path).exists());
        assertTrue(optionShown(R.id.delete));
        option(R.id.delete);
        await(() -> !new File(path).exists() && "Deleted".equals(text(R.id.status_text)));
        assertEquals("The downloaded file was deleted", ShadowToast.getTextOfLatestToast());
        ep.loadTrack(2);
        context(11);
        // The total comes from the 6000000 bytes that episode 3 declares.
        await(() -> text(R.id.status_text).matches("Downloading .* of 5.7 MB") && shown(R.id.download_progress));
        assertTrue(optionShown(R.id.cancel_download));
        context(13);
        await(() -> "Download cancelled".equals(text(R.id.status_text)));
        assertFalse(shown(R.id.download_progress));
        // Item 14 streams episode 3 after the cancelled download, and the cache must not count the
        // file as ready.
        context(14);
        await(() -> ep.audioService.isPlaying());
        assertTrue(ep.audioService.isStreaming());
        assertFalse(cache.isReady(base + "3.mp3"));
    }

    @Test
    public void aPlaylistWithNoTrackGivenOffersNoFileActions() {
        // No TRACK_INDEX extra, so only the cache service is awaited and no file is current.
        ep = Robolectric.buildActivity(Podcast3384_Episode.class, new Intent(app, Podcast3384_Episode.class).putExtra("PLAYLIST", playlist)).setup().get();
        assertTrue(ServiceHost.waitFor(() -> ep.cacheService != null, 3000));
        assertFalse(optionShown(R.id.download));
        assertFalse(ep.isCurrentFile(base + "1.mp3"));
    }

    @Test
    public void contextMenuOffersWhatTheStatesAllow() {
        open(2);
        // Before any download or playback, items 11, 12 and 14 are offered; while downloading,
        // only 13 is.
        assertEquals(List.of(11, 12, 14), contextItems());
        context(11);
        await(() -> cache.getState(base + "3.mp3") == CacheState.DOWNLOADING);
        assertEquals(List.of(13), contextItems());
        context(13);
        await(() -> cache.getState(base + "3.mp3") == CacheState.CANCELLED);
        assertEquals(List.of(11, 12, 14), contextItems());
        ep.loadTrack(1);
        ep.findViewById(R.id.play).performClick();
        await(() -> ep.audioService.isPlaying());
        advance(1500);
        // Playback adds 16, 17 and 18; pausing removes 16.
        assertEquals(List.of(11, 12, 16, 17, 18), contextItems());
        context(16);
        await(() -> ep.audioService.isPaused());
        assertEquals(List.of(11, 12, 17, 18), contextItems());
        context(17);
        await(() -> ep.audioService.getPlaybackState() == PlaybackState.Stopped);
        ep.loadTrack(0);
        context(12);
        await(() -> cache.isReady(base + "1.mp3"));
        // A downloaded episode offers 15 and 19; 15 plays the local file.
        assertEquals(List.of(15, 19), contextItems());
        context(15);
        await(() -> ep.audioService.isPlayingLocalFile());
        advance(1500);
        assertEquals(List.of(16, 17, 18, 19), contextItems());
    }

    @Test
    public void onlyBroadcastsForTheShownFileChangeTheScreen() {
        open(0);
        // Another file's broadcasts come first and must leave the screen blank; then the shown
        // file's must set the error text and seek position.
        for (String file : new String[] { base + "2.mp3", base + "1.mp3" }) {
            boolean shownFile = file.endsWith("1.mp3");
            app.sendBroadcast(new Intent(P + "AudioCache.broadcast.ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(P + "extra.FILE", file).putExtra(P + "extra.ERROR_MESSAGE", "gone"));
            app.sendBroadcast(new Intent(P + "broadcast.POSITION_CHANGED").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(P + "extra.FILE", file).putExtra(P + "extra.SEEK_POSITION", 5000));
            // Lets the looper deliver both broadcasts before the checks.
            advance(10);
            assertEquals(shownFile ? "Error: gone" : "", text(R.id.status_text));
            assertEquals(shownFile ? 5000 : 0, seekBar().getProgress());
        }
    }

    @Test
    public void statusShowsTheLabelOfEveryStateButStoppedAndReady() {
        open(0);
        for (CacheState state : CacheState.values()) {
            ep.setStatusIcon(state);
            // STOPPED and READY show no label; every other state shows its own label.
            String label = state == CacheState.STOPPED || state == CacheState.READY ? "" : state.getLabel(ep);
            assertEquals(label, text(R.id.status_text));
        }
    }

    @Test
    public void preferencesAndAbout() {
        open(0);
        option(R.id.preferences);
        // The preferences option starts PodcastPreferences; the about option opens a dialog with
        // the title and version.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(ep).getNextStartedActivity().getComponent().getClassName());
        option(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Mivorio Podcast", shadowOf(about).getTitle());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
