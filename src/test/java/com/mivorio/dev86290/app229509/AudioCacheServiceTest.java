/*
 * Drives a live AudioCacheService against an HttpServer on a free loopback port and checks files,
 * states and broadcasts. setUp fills a patterned body, starts the server, records every AudioCache
 * and FileDownloader broadcast into seen, and gets the service through ServiceHost. The helpers
 * last, states and await all search seen, so each test asserts on the broadcast history of its own
 * run.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev86290.app229509.";
    /**
     * Filled in setUp with (byte)(i * 31), so a file with shifted or missing bytes fails the
     * content check.
     */
    private static final byte[] BODY = new byte[150000];
    private final List<Intent> seen = new ArrayList<>();
    private Application app;
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted before the service is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, and base is built from the port chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        for (String a : "DOWNLOADED ALREADY_IN_CACHE ERROR DELETED SAVED LOADED STATUS_CHANGE".split(" "))
            filter.addAction(P + "AudioCache.broadcast." + a);
        for (String a : "PROGRESS CANCELLED".split(" ")) filter.addAction(P + "FileDownloader.broadcast." + a);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter);
        // Offering the START action returns a CacheBinder, whose service the tests then call
        // directly.
        service = (AudioCacheService) ((CacheBinder) ServiceHost.offer(P + "AudioCache.action.START")).getService();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/gone.mp3")) {
                // Status 404 with length -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // slow.mp3 declares 60 × 150000 = 9,000,000 bytes and writes them in 60 chunks 50 ms
            // apart, about 3 s in all, which leaves time to cancel mid-transfer.
            boolean slow = path.equals("/slow.mp3");
            // page.mp3 answers 200 but with an HTML content type.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, slow ? 60 * BODY.length : BODY.length);
            OutputStream out = exchange.getResponseBody();
            for (int i = 0; i < (slow ? 60 : 1); i++) {
                out.write(BODY);
                out.flush();
                if (slow) Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) { // the client went away
        } finally {
            // Closing in finally ends the exchange on every path, including the early 404 return.
            exchange.close();
        }
    }

    /**
     * Searches newest first; the URI is read from FROM_URI, else FILE, else FILENAME, and a null
     * uri accepts any broadcast of that action.
     */
    private Intent last(String action, String uri) {
        for (int i = seen.size() - 1; i >= 0; i--) {
            Intent intent = seen.get(i);
            String key = P + (intent.hasExtra(P + "extra.FROM_URI") ? "extra.FROM_URI" : intent.hasExtra(P + "extra.FILE") ? "extra.FILE" : "extra.FILENAME");
            if (intent.getAction().equals(P + action) && (uri == null || uri.equals(intent.getStringExtra(key)))) return intent;
        }
        return null;
    }

    private List<String> states(String uri) {
        // STATUS values broadcast for this URI, oldest first.
        return seen.stream().filter(i -> i.getAction().endsWith("STATUS_CHANGE") && uri.equals(i.getStringExtra(P + "extra.FILE")))
                .map(i -> i.getStringExtra(P + "extra.STATUS")).collect(Collectors.toList());
    }

    private void await(String action, String uri) {
        // Fails with the action name as its message if nothing matches within 10000 ms.
        assertTrue(action, ServiceHost.waitFor(() -> last(action, uri) != null, 10000));
    }

    private String download(String name) {
        String uri = base + name;
        assertTrue(service.download(uri, false, true));
        await("AudioCache.broadcast.DOWNLOADED", uri);
        return uri;
    }

    @Test
    public void downloadFetchesTheFileUnderTheBasePath() throws IOException {
        String uri = base + "ep1.mp3";
        // The third argument comes back as the AUTOPLAY extra checked below.
        assertTrue(service.download(uri, false, true));
        // The call returns before the transfer, with the entry already QUEUED.
        assertEquals(CacheState.QUEUED, service.getState(uri));
        await("AudioCache.broadcast.DOWNLOADED", uri);

        Intent done = last("AudioCache.broadcast.DOWNLOADED", uri);
        File file = new File(done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        // The cached file is named after the URI's last path segment and placed under getBasePath.
        assertEquals(new File(service.getBasePath(), "ep1.mp3"), file);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertTrue(service.isReady(uri));
        assertEquals(file.getPath(), service.getPath(uri));
        Intent progress = last("FileDownloader.broadcast.PROGRESS", uri);
        // The last progress broadcast shows all 150000 of 150000 bytes.
        assertEquals(BODY.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(BODY.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), states(uri));
    }

    @Test
    public void secondDownloadIsAnsweredFromTheCacheOffline() {
        String uri = download("ep1.mp3");
        // Takes the network away, so only the cache can answer.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.startService(new Intent(P + "AudioCache.action.DOWNLOAD").setPackage(app.getPackageName()).putExtra(P + "extra.FROM_URI", uri));
        await("AudioCache.broadcast.ALREADY_IN_CACHE", uri);
        // A cache hit reports READY rather than DOWNLOADED.
        assertEquals(CacheState.READY, service.getState(uri));

        // An uncached URI with no network is refused at once, and no entry is made.
        assertFalse(service.download(base + "ep2.mp3", false, false));
        assertEquals(CacheState.NONE, service.getState(base + "ep2.mp3"));
    }

    @Test
    public void overwriteFetchesACachedFileAgain() throws IOException {
        String uri = download("ep1.mp3");
        File file = new File(service.getPath(uri));
        // Overwrites the cached file with three bytes, so only a real refetch brings BODY back.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Clearing seen keeps the first download's DOWNLOADED broadcast from satisfying the await.
        seen.clear();
        // With the second argument true, the cached entry is fetched again.
        assertTrue(service.download(uri, true, false));
        await("AudioCache.broadcast.DOWNLOADED", uri);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void htmlAndMissingFilesEndInError() {
        for (String name : new String[] {"page.mp3", "gone.mp3"}) {
            String uri = base + name;
            assertTrue(service.download(uri, false, false));
            await("AudioCache.broadcast.ERROR", uri);
            String message = last("AudioCache.broadcast.ERROR", uri).getStringExtra(P + "extra.ERROR_MESSAGE");
            // The error text names the cause: the HTML content type or the 404 status.
            assertTrue(message, message.contains(name.equals("page.mp3") ? "text/html" : "404"));
            assertEquals(CacheState.ERROR, service.getState(uri));
        }
        // Neither failure leaves a file in the base directory.
        assertEquals(0, new File(service.getBasePath()).list().length);
    }

    @Test
    public void cancelStopsTheTransferAndLeavesNoFile() {
        String uri = base + "slow.mp3";
        assertTrue(service.download(uri, false, false));
        // Waiting for the first progress broadcast makes sure the transfer is under way before the
        // cancel.
        await("FileDownloader.broadcast.PROGRESS", uri);
        assertEquals(CacheState.DOWNLOADING, service.getState(uri));

        service.cancelDownload(uri);
        // once at once, once when the transfer has stopped
        assertTrue(ServiceHost.waitFor(() -> seen.stream().filter(i -> i.getAction().endsWith("FileDownloader.broadcast.CANCELLED")).count() == 2, 10000));
        // For 300 ms no ERROR broadcast for any URI arrives, so the cancel is not reported as a
        // failure.
        assertFalse(ServiceHost.waitFor(() -> last("AudioCache.broadcast.ERROR", null) != null, 300));
        assertEquals(CacheState.CANCELLED, service.getState(uri));
        assertEquals(0, new File(service.getBasePath()).list().length);
    }

    @Test
    public void deleteRemovesTheDownloadedFile() {
        String uri = download("ep1.mp3");
        File file = new File(service.getPath(uri));
        // Deletes through an intent, which last matches by its FROM_URI extra.
        app.startService(new Intent(P + "AudioCache.action.DELETE").setPackage(app.getPackageName()).putExtra(P + "extra.FROM_URI", uri));
        await("AudioCache.broadcast.DELETED", uri);
        assertFalse(file.exists());
        assertFalse(service.isReady(uri));
        // Deleting removes the file and the ready flag but leaves the state at READY.
        assertEquals(CacheState.READY, service.getState(uri));
    }

    @Test
    public void savedCacheLoadsInANewServiceAndPlaybackSwitchesFiles() {
        String uri = download("ep1.mp3");
        service.setSavedPosition(uri, 4321);
        // ep2 gets a state without any download, to check that such entries survive saving.
        service.setState(base + "ep2.mp3", CacheState.PAUSED);
        app.startService(new Intent(P + "AudioCache.action.SAVE_CACHE").setPackage(app.getPackageName()).putExtra(P + "extra.FILENAME", "a.dat"));
        await("AudioCache.broadcast.SAVED", null);
        // The old service is destroyed before a new instance is built to load a.dat.
        service.onDestroy();

        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        // onStartCommand is called directly, with start id 1, instead of going through
        // startService.
        next.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "a.dat"), 0, 1);
        await("AudioCache.broadcast.LOADED", "a.dat");
        assertTrue(next.isReady(uri));
        assertEquals(CacheState.DOWNLOADED, next.getState(uri));
        assertEquals(new File(next.getBasePath(), "ep1.mp3").getPath(), next.getPath(uri));
        assertEquals(4321, next.getSavedPosition(uri));
        assertEquals(CacheState.PAUSED, next.getState(base + "ep2.mp3"));

        // the current file is saved first, then the other (none saved yet) loads
        next.setState(uri, CacheState.PLAYING);
        next.requestCacheFile("b.dat");
        await("AudioCache.broadcast.LOADED", "b.dat");
        assertFalse(next.isCached(uri));
        next.requestCacheFile("a.dat");
        // Switching back restores the URI with the PLAYING state it had when a.dat was saved on
        // the way out.
        assertTrue(ServiceHost.waitFor(() -> next.isCached(uri), 10000));
        assertEquals(CacheState.PLAYING, next.getState(uri));
        // Loading and switching files add no STATUS_CHANGE of their own; the only entries are the
        // download's three states and the setState call.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED", "PLAYING"), states(uri));
    }
}
