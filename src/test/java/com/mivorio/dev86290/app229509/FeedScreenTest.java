package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The feed screen and the photo screen; a local server plays the feed's host (through the proxy properties). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedScreenTest.Wallpapers.class)
public class FeedScreenTest {
    /** Robolectric's own WallpaperManager shadow names an API 36 class and cannot load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        static volatile Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    static final String RSS = "<rss version=\"2.0\"><channel>%s</channel></rss>";
    static final String ITEM = "<item><title>Photo %1$d</title><link>http://photos.test/page/%1$d</link>"
            + "<enclosure url=\"http://photos.test/img/%1$d.png\" type=\"image/png\"/></item>";

    HttpServer server;
    volatile int feedStatus = 200;
    volatile String feed = String.format(RSS, String.format(ITEM, 1) + String.format(ITEM, 2));
    final CountDownLatch gate = new CountDownLatch(1);
    byte[] png;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean image = exchange.getRequestURI().getPath().startsWith("/img/");
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = image ? png : feed.getBytes("UTF-8");
            exchange.sendResponseHeaders(image ? 200 : feedStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    Flickr2946 openFeed(int count) {
        gate.countDown();
        Flickr2946 screen = Robolectric.buildActivity(Flickr2946.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return screen;
    }

    @Test
    public void loadsTheFeedOffTheMainThreadIntoAGridOfPhotos() {
        // the server holds the feed back: the screen shows while the fetch waits elsewhere
        Flickr2946 screen = Robolectric.buildActivity(Flickr2946.class).setup().get();
        TextView status = (TextView) screen.findViewById(R.id.feed_status);
        assertEquals(screen.getString(R.string.feed_loading), status.getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertNull(grid.getAdapter());
        gate.countDown();
        waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        assertEquals(4, grid.getNumColumns());
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(40, ((ImageView) grid.getChildAt(1)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void failedOrEmptyFeedSaysSoAndRefreshLoadsAgain() {
        feedStatus = 500;
        Flickr2946 screen = openFeed(0);
        TextView status = (TextView) screen.findViewById(R.id.feed_status);
        waitFor(() -> status.getText().toString().equals(screen.getString(R.string.feed_load_error)));

        feedStatus = 200;
        feed = String.format(RSS, "");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitFor(() -> status.getText().toString().equals(screen.getString(R.string.feed_empty)));

        feed = String.format(RSS, String.format(ITEM, 7));
        shadowOf(screen).clickMenuItem(R.id.refresh);
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void longPressOpensTheEntrysLink() {
        Flickr2946 screen = openFeed(2);
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 2));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://photos.test/page/2", view.getDataString());
    }

    @Test
    public void tapOpensThePhotoScreenWhichPagesSetsWallpaperAndDownloads() throws Exception {
        Flickr2946 screen = openFeed(2);
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        RSSPhotoContentActivity photos = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        String tag = "android:switcher:" + R.id.pager + ":0";
        waitFor(() -> photos.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View page = photos.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertEquals("Photo 1", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        waitFor(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);

        // the photo fits its page, so a swipe pages to the next entry
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 40; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 200, 0));
        assertEquals(1, pager.getCurrentItem());

        Wallpapers.wallpaper = null;
        shadowOf(photos).clickMenuItem(R.id.photo_wallpaper);
        waitFor(() -> Wallpapers.wallpaper != null);
        assertEquals(40, Wallpapers.wallpaper.getWidth());

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "2.png");
        shadowOf(photos).clickMenuItem(R.id.photo_download);
        waitFor(() -> saved.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void actionBarListLeadsToThePodcastAndMenuToPreferencesAndAbout() {
        Flickr2946 screen = openFeed(2);
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.setSelectedNavigationItem(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(screen.getPackageName() + ".Podcast3384",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, bar.getSelectedNavigationIndex());

        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(MivorioPreferencesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
