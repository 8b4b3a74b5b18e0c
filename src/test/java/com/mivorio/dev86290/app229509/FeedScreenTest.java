/*
 * Runs the feed and photo activities end to end against a local HttpServer, which is set as the
 * HTTP proxy so requests to the feed's host reach it. The handler serves a PNG for paths under
 * /img/ and the feed string for all other paths, using feedStatus as the feed's status code. Every
 * request first blocks on gate, so a test can check the loading state before any data arrives.
 * Each test opens a screen, then uses waitFor to poll the main looper until the asynchronous work
 * shows up in the views. The tests cover the grid, long press, the photo pager with wallpaper and
 * download, image-thread shutdown and action bar navigation.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The feed and photo screens; a local server plays the feed's host (reached as the proxy). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedScreenTest.Wallpapers.class)
public class FeedScreenTest {
    /** Robolectric's own shadow names an API 36 class and cannot load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Holds the last bitmap passed to setBitmap; it is volatile so the polling in waitFor sees
         * a write made on another thread.
         */
        static volatile Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            // Stores the bitmap instead of setting a real wallpaper, so a test can check that one
            // arrived.
            wallpaper = bitmap;
        }
    }

    /**
     * Package prefix for the service action names offered to ServiceHost.
     */
    static final String P = "com.mivorio.dev86290.app229509.";
    static final String RSS = "<rss version=\"2.0\"><channel>%s</channel></rss>";
    /**
     * Each item's title, page link and image path carry its number, so item 2 links to /page/2 and
     * its image is /img/2.png, which is the file name the download check expects.
     */
    static final String ITEM = "<item><title>Photo %1$d</title><link>http://p.test/page/%1$d</link>"
            + "<enclosure url=\"http://p.test/img/%1$d.png\" type=\"image/png\"/></item>";

    HttpServer server;
    /**
     * Status code for feed responses only, since images always get 200; it is volatile because the
     * server thread reads it.
     */
    volatile int feedStatus = 200;
    volatile String feed = String.format(RSS, String.format(ITEM, 1) + String.format(ITEM, 2));
    /**
     * Stays incomplete until a test calls complete, and until then every request waits in join;
     * completing it again later has no effect.
     */
    final CompletableFuture<Void> gate = new CompletableFuture<>();
    byte[] png;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40x20 PNG encoded once, which the download check compares byte for byte with the saved
        // file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean image = exchange.getRequestURI().getPath().startsWith("/img/");
            gate.join();
            byte[] body = image ? png : feed.getBytes("UTF-8");
            exchange.sendResponseHeaders(image ? 200 : feedStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With the standard http.proxyHost and http.proxyPort properties set, plain HTTP requests
        // made through the JDK's URL connections go to this server whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        // The proxy properties are process-wide, so they are cleared before the server stops;
        // stop(0) does not wait for open exchanges.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * Advances the main looper 20 ms per pass so posted callbacks run, and fails with "timed out"
     * after 10 seconds of wall time.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }

    /**
     * Opens the gate first so the feed is served at once, then waits until the grid's adapter
     * holds count entries.
     */
    Flickr2946 openFeed(int count) {
        gate.complete(null);
        Flickr2946 screen = Robolectric.buildActivity(Flickr2946.class).setup().get();
        GridView grid = find(screen, R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return screen;
    }

    @Test
    public void loadsTheFeedOffTheMainThreadIntoAGridOfPhotos() {
        // the server holds the feed back while the screen shows
        Flickr2946 screen = Robolectric.buildActivity(Flickr2946.class).setup().get();
        // The gate is still closed, so the status line must show the loading text while the screen
        // is up.
        TextView status = find(screen, R.id.feed_status);
        assertEquals(screen.getString(R.string.feed_loading), status.getText().toString());
        GridView grid = find(screen, R.id.gridview);
        gate.complete(null);
        // A drawable on the second child shows that the images were fetched and bound, not only
        // the cells created.
        waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        assertEquals(4, grid.getNumColumns());
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void failedOrEmptyFeedSaysSoAndRefreshLoadsAgain() {
        // A 500 response leaves the grid empty (count 0) and the status shows the load error.
        feedStatus = 500;
        Flickr2946 screen = openFeed(0);
        TextView status = find(screen, R.id.feed_status);
        waitFor(() -> status.getText().toString().equals(screen.getString(R.string.feed_load_error)));

        feedStatus = 200;
        // An empty channel returned with status 200 gives the empty message, which differs from
        // the error message.
        feed = String.format(RSS, "");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitFor(() -> status.getText().toString().equals(screen.getString(R.string.feed_empty)));
    }

    @Test
    public void longPressOpensTheEntrysLink() {
        Flickr2946 screen = openFeed(2);
        GridView grid = find(screen, R.id.gridview);
        // The long press returns true, so it consumes the event, and starts ACTION_VIEW for item
        // 2's page link.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 2));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://p.test/page/2", view.getDataString());
    }

    @Test
    public void tapOpensThePhotoScreenWhichPagesSetsWallpaperAndDownloads() throws Exception {
        Flickr2946 screen = openFeed(2);
        GridView grid = find(screen, R.id.gridview);
        // A tap on position 0 starts the photo screen, and that same intent is used to build it.
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        RSSPhotoContentActivity photos = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().get();
        ViewPager pager = find(photos, R.id.pager);
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
        // this finds page 0.
        String tag = "android:switcher:" + R.id.pager + ":0";
        waitFor(() -> photos.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View page = photos.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertEquals("Photo 1", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        waitFor(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);

        // the photo fits its page: a swipe pages on
        long t = SystemClock.uptimeMillis();
        // A 260 px leftward swipe in 40 px steps. The fitted photo cannot scroll, so the pager
        // takes the swipe and moves to item 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 40; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 200, 0));
        assertEquals(1, pager.getCurrentItem());

        // Cleared first so the wait below only passes on a bitmap set by this click.
        Wallpapers.wallpaper = null;
        shadowOf(photos).clickMenuItem(R.id.photo_wallpaper);
        waitFor(() -> Wallpapers.wallpaper != null);

        // After the swipe the current page is item 2, so its image is expected in the public
        // Pictures folder as 2.png.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "2.png");
        shadowOf(photos).clickMenuItem(R.id.photo_download);
        waitFor(() -> saved.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Counts the live NetworkDispatcher threads, which are Volley's image request threads.
     */
    static long imageThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void destroyedFeedAndPhotoScreensStopTheirImageThreads() {
        // The count is taken before any screen opens, so threads left by other tests do not count
        // against this one.
        long before = imageThreads();
        ActivityController<Flickr2946> feed = Robolectric.buildActivity(Flickr2946.class);
        gate.complete(null);
        feed.setup();
        waitFor(() -> feed.get().adapter != null);
        feed.destroy();
        Robolectric.buildActivity(RSSPhotoContentActivity.class).setup().destroy();
        // Once both screens are destroyed, the dispatcher count must fall back to no more than it
        // was at the start.
        waitFor(() -> imageThreads() <= before);
    }

    @Test
    public void actionBarListSwitchesBothWaysAndMenuOpensPreferencesAndAbout() {
        ServiceHost.offer(P + "AudioCache.action.START");
        ServiceHost.offer(P + "audio.action.START");
        Podcast3384 podcast = Robolectric.buildActivity(Podcast3384.class).setup().get();
        // Choosing entry 1 in the list navigation starts the feed screen; the idle gives the
        // selection callback time to run.
        podcast.getSupportActionBar().setSelectedNavigationItem(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Flickr2946.class.getName(), next.getComponent().getClassName());

        gate.complete(null);
        Flickr2946 screen = Robolectric.buildActivity(Flickr2946.class, next).setup().get();
        ActionBar bar = screen.getSupportActionBar();
        // The feed screen opens with its own entry, 1, selected.
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.setSelectedNavigationItem(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Podcast3384.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Choosing the podcast entry starts that screen, and the feed screen's bar returns to 1 so
        // its own entry is shown again on return.
        assertEquals(1, bar.getSelectedNavigationIndex());

        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(MivorioPreferencesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.about);
        // About shows a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
