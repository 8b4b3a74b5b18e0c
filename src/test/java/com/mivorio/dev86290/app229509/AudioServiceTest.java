/*
 * Drives the audio service under Robolectric by starting it with prefixed intents, then checks the
 * broadcasts it sends back, the shadowed media player, the foreground notification, audio focus
 * and the playlist. Every test starts from bind, which registers a receiver that records each
 * status broadcast into received, starts the cache service and then the audio service, waits until
 * the audio service sets cacheServiceBound, and loads a two-track playlist. The helpers send
 * intents, move the main looper's clock forward to fire delayed work, and search the recorded
 * broadcasts. Stream tests start a local HTTP server that answers from the pages map and counts
 * .pls requests in listRequests.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every action, extra and broadcast name; the receiver filter in bind matches only
     * broadcast actions that carry it.
     */
    private static final String P = "com.mivorio.dev86290.app229509.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every caught broadcast, in arrival order; states() and last() read it, and a test can clear
     * it to look only at later broadcasts.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Maps a request path to its response body for serve; a path missing from it gets a 404, which
     * is how a URL such as gone.pls makes a resolve fail.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * Raised once per .pls request served, so a test can count one list fetch per resolve attempt.
     */
    private int listRequests;
    private HttpServer server;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void bind() {
        IntentFilter filter = new IntentFilter();
        for (String b : "STATE_CHANGED POSITION_CHANGED TRACK_CHANGED ERROR NOW_PLAYING_TEXT_CHANGED".split(" ")) {
            filter.addAction(P + "broadcast." + b);
        }
        // A filter rejects any intent category it does not list, so the default category is added
        // to let broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // The wait below holds setUp until the audio service sets cacheServiceBound, so no test
        // begins before that flag is set.
        ServiceHost.offer(P + "AudioCache.action.START");
        // the binder a client gets when it binds audio.action.START
        service = (AudioService) ((CacheBinder) ServiceHost.offer(P + "audio.action.START")).getService();
        assertTrue(ServiceHost.waitFor(() -> service.cacheServiceBound, 2000));
        // Two URI tracks, titled One and Two; tests that need streams or another player replace it
        // through list().
        playlist = list(service, "URI", "http://host/1.mp3", "http://host/2.mp3");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The title, description and kind arrays have two entries each, and every caller passes two
     * URLs. The list is handed to the player and also returned, so a test can read the index and
     * state that the service writes into it.
     */
    private static Playlist list(AudioService player, String kind, String... urls) {
        Playlist list = new PlaylistExpander("pl", "Podcast").withResources(urls, new String[] { "One", "Two" },
                new String[] { "", "" }, new String[] { kind, kind }).build();
        player.setPlaylist(list);
        return list;
    }

    private static void media(String source, int durationMs) {
        // The second MediaInfo argument is the preparation delay, so with 0 the shadow player
        // prepares this source at once, with the given duration in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    // action, then extra names and values
    private void send(String action, Object... extras) {
        Intent intent = new Intent(P + action).setPackage(app.getPackageName());
        // Names and values come in pairs, so i steps by two. A null value leaves the extra out,
        // which is how play() omits SEEK_TO. Any value that is not a String must be an Integer, or
        // the cast throws.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value == null) {
                continue;
            } else if (value instanceof String) {
                intent.putExtra(P + "extra." + extras[i], (String) value);
            } else {
                intent.putExtra(P + "extra." + extras[i], (Integer) value);
            }
        }
        app.startService(intent);
        // Tests assert on the handled intent as soon as send returns; the same zero wait follows
        // service.seekTo in controlsAndTrackEndsGiveTheirStates.
        ServiceHost.waitFor(() -> true, 0);
    }

    private void play(int track, Integer seekTo) {
        // PLAYER_TYPE 2 is the value that playPreparesSeeksAndReportsTheTrack finds echoed in the
        // STATE_CHANGED broadcast.
        send("audio.action.PLAY", "TRACK_INDEX", track, "PLAYER_TYPE", 2, "SEEK_TO", seekTo);
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            // POSITION_CHANGED does not end with STATE_CHANGED, so only state broadcasts are
            // collected.
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : received) {
            // Keeps the latest match and returns null if none came, which tests use to show a
            // broadcast never arrived.
            found = intent.getAction().equals(P + "broadcast." + broadcast) ? intent : found;
        }
        return found;
    }

    private static void advance(long ms) {
        // Moves the paused main looper's clock forward and runs every message that falls due in
        // that span, such as position updates and retry delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static CharSequence notification(Service service, String field) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Any field name other than "title" returns the content text.
        return field.equals("title") ? shadowOf(n).getContentTitle() : shadowOf(n).getContentText();
    }

    private ShadowAudioManager.AudioFocusRequest focus() {
        // The shadow keeps the last focus request; its listener lets a test deliver focus changes
        // by hand.
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
    }

    private String serve() throws IOException {
        // Port 0 takes any free port; the returned base URL carries the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only .pls paths count, so .m3u and the 7.html status page do not change
            // listRequests.
            listRequests += path.endsWith(".pls") ? 1 : 0;
            byte[] body = pages.containsKey(path) ? pages.get(path).getBytes("UTF-8") : null;
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".pls") ? "audio/x-scpls" : "text/html");
            // A length of -1 tells HttpExchange that no body follows, which is the case for
            // unknown paths.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void playPreparesSeeksAndReportsTheTrack() {
        // Only track 2 gets media info, and it is played from 5000 ms.
        media("http://host/2.mp3", 60000);
        play(1, 5000);
        assertTrue(ServiceHost.waitFor(service::isPlaying, 2000));
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent playing = last("STATE_CHANGED");
        assertEquals(2, playing.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("http://host/2.mp3", ((AudioItem) playing.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUri());
        assertTrue(service.isStreaming());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        advance(2000);
        Intent position = last("POSITION_CHANGED");
        assertEquals("http://host/2.mp3", position.getStringExtra(P + "extra.FILE"));
        // After 2000 ms of playback from 5000 ms the reported position must be at least 6000,
        // which leaves slack for when the update fired.
        assertTrue(position.getIntExtra(P + "extra.SEEK_POSITION", 0) >= 6000);
        assertEquals("Two", notification(service, "title").toString());
    }

    @Test
    public void controlsAndTrackEndsGiveTheirStates() throws Exception {
        // Track 1 is marked downloaded at a temp file path, and its media info is registered under
        // that path, so playing index 0 plays a local file and not the URL.
        File file = File.createTempFile("one", ".mp3");
        AudioCacheService cache = ServiceHost.get(AudioCacheService.class);
        cache.setPath("http://host/1.mp3", file.getPath());
        cache.setDownloaded("http://host/1.mp3", true);
        media(file.getPath(), 3000);
        media("http://host/2.mp3", 3000);
        play(0, 0);
        assertTrue(service.isPlayingLocalFile());
        send("audio.action.PAUSE");
        service.seekTo(1500);
        ServiceHost.waitFor(() -> true, 0);
        assertEquals(1500, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
        play(0, 1500);
        // playing again: the paused notification gives way to the foreground one
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Resumed at 1500 ms, the 3000 ms file ends within 1600 ms (1500 + 1600 = 3100), so the
        // service moves on to track 2, which streams.
        advance(1600);
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(CacheState.STOPPED, cache.getState("http://host/1.mp3"));
        assertTrue(service.isStreaming());
        // Track 2 starts at 0 and lasts 3000 ms, so 3100 ms ends the last track and playback
        // stops.
        advance(3100);
        play(0, 0);
        send("audio.action.STOP");
        // In order: play 0, pause, replay, track 2 after the end of track 1, stop at the end of
        // the list, play 0 again, then the STOP action.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Preparing", "Playing", "Stopped",
                "Preparing", "Playing", "Stopped"), states());
        // Registering an exception for the source makes the shadow player fail on it, which must
        // end in an ERROR broadcast and a Stopped state.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://host/2.mp3"), new IOException("gone"));
        play(1, 0);
        assertNotNull(last("ERROR"));
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void focusLossPausesDuckingLowersGainRestores() {
        media("http://host/1.mp3", 60000);
        play(0, 0);
        AudioManager.OnAudioFocusChangeListener focus = focus().listener;
        ShadowMediaPlayer player = shadowOf(service.player);
        // Ducking drops the left volume to 0.1, a regain restores 1, and a full loss pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isPaused());
    }

    @Test
    public void liveStreamResolvesPlaysShowsItsSongOrIsOffline() throws Exception {
        String host = serve();
        // Both list formats point at the same /stream. In the status line, the fields after the
        // sixth number are joined back as the song title, commas included.
        pages.put("/live.pls", "[playlist]\nFile1=" + host + "/stream\n");
        pages.put("/live.m3u", "#EXTM3U\n" + host + "/stream\n");
        pages.put("/7.html", "<html><body>3,1,5,100,2,128,Artist - Song, Live</body></html>");
        media(host + "/stream", 3600000);
        list(service, "STREAM", host + "/live.pls", host + "/live.m3u");
        play(0, null);
        // The title changes once the status page has been polled and read.
        assertTrue(ServiceHost.waitFor(() -> "Artist - Song, Live".equals(service.getCurrentItem().getTitle()), 5000));
        assertTrue(service.isPlaying());
        assertEquals(host + "/stream", service.getCurrentItem().getUri());
        assertEquals("Artist - Song, Live (playing)", notification(service, "text").toString());
        // Status 0 with an empty title marks the stream offline, so the next play, through the
        // .m3u list, must report the offline error.
        pages.put("/7.html", "<html><body>0,0,5,100,0,128,</body></html>");
        send("audio.action.STOP");
        play(1, null);
        assertTrue(ServiceHost.waitFor(() -> last("ERROR") != null, 5000));
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void anotherStreamDropsTheLastStreamsSongPoll() throws Exception {
        // The connection speed picks which of each pair of delay constants applies.
        boolean fast = NetworkState.isFastConnection(app);
        String host = serve();
        pages.put("/live.pls", "[playlist]\nFile1=" + host + "/stream\n");
        pages.put("/7.html", "<html><body>3,1,5,100,2,128,Song</body></html>");
        media(host + "/stream", 3600000);
        // gone.pls is not in pages, so the second track's resolve gets a 404.
        list(service, "STREAM", host + "/live.pls", host + "/gone.pls");
        play(0, null);
        assertTrue(ServiceHost.waitFor(() -> "Song".equals(service.getCurrentItem().getTitle()), 5000));
        // the next song poll is a second away when the other stream, which does not resolve, starts
        advance((fast ? AudioService.STREAM_INFO_DELAY_FAST : AudioService.STREAM_INFO_DELAY_SLOW) - 1000);
        // Cleared so that states() shows only what follows the second play.
        received.clear();
        play(1, null);
        // resolveCount reaches 1 after the new play even though the first stream was resolved
        // earlier, so it counts only the new item's attempts.
        assertTrue(ServiceHost.waitFor(() -> service.resolveCount == 1, 5000));
        advance(fast ? AudioService.RETRY_DELAY_FAST : AudioService.RETRY_DELAY_SLOW);
        // AsyncTasks run one at a time: a poll due before this retry has answered by now
        assertTrue(ServiceHost.waitFor(() -> service.resolveCount == 2, 5000));
        // Only Preparing: the first stream's overdue poll brought no Playing state and no title
        // back with it.
        assertEquals(List.of("Preparing"), states());
        assertFalse(service.isPrepared());
    }

    @Test
    public void anEpisodeAfterAStreamStaysTheEpisode() throws Exception {
        String host = serve();
        pages.put("/live.m3u", "#EXTM3U\n" + host + "/stream\n");
        pages.put("/7.html", "<html><body>3,1,5,100,2,128,Song</body></html>");
        media(host + "/stream", 3600000);
        media("http://host/2.mp3", 3600000);
        // A stream is followed by a plain URI episode, so the test can check that nothing from the
        // stream replaces the episode.
        service.setPlaylist(new PlaylistExpander("pl", "Podcast").withResources(
                new String[] { host + "/live.m3u", "http://host/2.mp3" }, new String[] { "Live", "Episode" },
                new String[] { "", "" }, new String[] { "STREAM", "URI" }).build());
        play(0, null);
        assertTrue(ServiceHost.waitFor(service::isPlaying, 5000));
        play(1, null);
        // Waits the resolve delay, when a resolve left pending from the stream would fall due.
        advance(NetworkState.isFastConnection(app) ? AudioService.RESOLVE_DELAY_FAST : AudioService.RESOLVE_DELAY_SLOW);
        // a resolve of the local list answers well within the wait
        assertFalse(ServiceHost.waitFor(() -> !"http://host/2.mp3".equals(service.player.source), 2000));
        assertEquals("http://host/2.mp3", service.getCurrentItem().getUri());
    }

    @Test
    public void failedResolvesRetryUpToTheLimit() throws Exception {
        boolean fast = NetworkState.isFastConnection(app);
        long delay = fast ? AudioService.RETRY_DELAY_FAST : AudioService.RETRY_DELAY_SLOW;
        int max = fast ? AudioService.MAX_RESOLVES_FAST : AudioService.MAX_RESOLVES_SLOW;
        String host = serve();
        list(service, "STREAM", host + "/gone.pls", host + "/other.pls");
        play(0, null);
        // Before each retry delay runs out, exactly i lists have been requested and no error has
        // come; one more ms starts the next attempt.
        for (int i = 1; i < max; i++) {
            final int count = i;
            assertTrue(ServiceHost.waitFor(() -> service.resolveCount == count, 5000));
            advance(delay - 1);
            assertEquals(i, listRequests);
            assertNull(last("ERROR"));
            advance(1);
        }
        // The error comes only after max attempts.
        assertTrue(ServiceHost.waitFor(() -> last("ERROR") != null, 5000));
        // A further 60 s brings no more requests, so listRequests stays at max.
        advance(60000);
        assertEquals(max, listRequests);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void resourceTagsBecomeTheTitle() throws Exception {
        File file = File.createTempFile("sound", ".ogg");
        // Every file descriptor source maps to the key "sound", so the title added under that key
        // is the one found for the temp file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound");
        ShadowMediaMetadataRetriever.addMetadata("sound", MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        AssetFileDescriptor descriptor = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // The array is cast to Object[] so that execute receives it as the varargs array and not
        // as a single element.
        new MetadataExtractTask(new MetadataListener(service)).execute((Object[]) new AssetFileDescriptor[] { descriptor });
        assertTrue(ServiceHost.waitFor(() -> last("NOW_PLAYING_TEXT_CHANGED") != null, 5000));
        assertEquals("Tagged", service.getCurrentItem().getTitle());
        // Resets the transform so that later tests do not resolve descriptors to "sound".
        DataSource.reset();
    }

    @Test
    public void soundboardActionsPlayAndControlTheSound() {
        // The binder for the soundboard PLAY action returns its own service, which gets its own
        // playlist.
        SoundboardService board = (SoundboardService) ((SoundboardBinder) ServiceHost.offer(P + "soundboard.action.PLAY")).getService();
        list(board, "URI", "http://host/1.mp3", "http://host/2.mp3");
        media("http://host/1.mp3", 60000);
        media("http://host/2.mp3", 60000);
        send("soundboard.action.PLAY", "TRACK_INDEX", 0);
        assertTrue(board.isPlaying());
        assertEquals("One (playing)", notification(board, "title").toString());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus().durationHint);
        advance(3000);
        // After 3000 ms, playing the same index again restarts the sound near 0.
        send("soundboard.action.PLAY", "TRACK_INDEX", 0);
        assertTrue(board.getPosition() < 1000);
        send("soundboard.action.PAUSE");
        assertTrue(board.isPaused());
        // SKIP moves to index 1 and keeps playing; REWIND then goes back near the start.
        send("soundboard.action.SKIP");
        assertEquals(1, board.getCurrentIndex());
        assertTrue(board.isPlaying());
        advance(3000);
        send("soundboard.action.REWIND");
        assertTrue(board.getPosition() < 1000);
        send("soundboard.action.STOP");
        assertEquals(PlaybackState.Stopped, board.getPlaybackState());
        media("http://host/3.mp3", 60000);
        // The URL action plays a source that is not on the board's playlist.
        send("soundboard.action.URL", "URL", "http://host/3.mp3");
        assertTrue(board.isPlaying());
        assertEquals("http://host/3.mp3", board.getCurrentItem().getUri());
    }

    @Test
    public void streamInfoReadsTheSevenHtmlLine() {
        // The first six comma-separated numbers are, in order, current listeners, status, peak,
        // max, unique listeners and bitrate; whatever follows, commas included, is the song title.
        StreamInfo info = StreamInfoTask.parse("<html><body>3,1,5,100,2,128,A, B</body></html>");
        assertEquals(List.of(3, 1, 5, 100, 2, 128), List.of(info.getCurrentListeners(), info.getStatus(),
                info.getPeakListeners(), info.getMaxListeners(), info.getUniqueListeners(), info.getBitrate()));
        assertEquals("A, B", info.getSongTitle());
        assertTrue(info.isOnline());
        // Both a body without the number list and one with a non-numeric first field give the
        // single shared empty instance.
        assertSame(StreamInfo.empty(), StreamInfoTask.parse("<html><body>Not found</body></html>"));
        assertSame(StreamInfo.empty(), StreamInfoTask.parse("x,1,5,100,2,128,A"));
    }
}
