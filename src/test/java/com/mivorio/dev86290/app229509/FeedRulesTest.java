/*
 * Checks two pieces of feed-screen logic under Robolectric: FeedLoadTask.parse, which turns an RSS
 * stream into one ContentValues per item, and the touch and pinch handling of TouchImageView. The
 * parse test builds a four-item feed in which each item uses a different image source and date
 * form. The asserted values therefore show the order of the image rules and what an unreadable
 * date becomes. The zoom test calls the view's touch listener and a ScaleListener directly, then
 * reads translation and scale back from the view's matrix.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    @Test
    public void readsRssItemsWithTheirImageAndDate() throws Exception {
        String rss = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
                + "<item><title> One </title><link>http://t/1</link>"
                + "<description>&lt;img src=\"http://t/d1.jpg\"&gt;</description>"
                + "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><enclosure url=\"http://t/e1.jpg\" type=\"image/jpeg\"/>"
                + "<media:content url=\"http://t/m1.jpg\"></media:content></item>"
                + "<item><title>Two</title><dc:date>2003-06-10T04:00:00Z</dc:date>"
                + "<enclosure url=\"http://t/a.mp3\" type=\"audio/mpeg\"/><enclosure url=\"http://t/e2.png\" type=\"image/png\"/>"
                + "<description><![CDATA[<IMG SRC='http://t/d2.jpg'>]]></description></item>"
                + "<item><title>Three</title><pubDate>someday</pubDate>"
                + "<description><![CDATA[<img alt='' src='http://t/d3.jpg?a=1&amp;b=2'>]]></description></item>"
                + "<item><title>Four</title></item></channel></rss>";
        // The feed is parsed from UTF-8 bytes. The first description hides its img tag behind
        // entities, and the others hide theirs in CDATA sections, so the image rules must read
        // through both.
        List<ContentValues> items = FeedLoadTask.parse(new ByteArrayInputStream(rss.getBytes("UTF-8")));
        assertEquals(4, items.size());
        ContentValues one = items.get(0);
        assertEquals("One", one.getAsString("title"));
        assertEquals("http://t/1", one.getAsString("link"));
        // Item one has an image enclosure, a description img and a media:content, and the
        // media:content URL wins, so that source is checked first.
        assertEquals("media:content first", "http://t/m1.jpg", one.getAsString("image"));
        // Item two's first enclosure is audio, so only an enclosure with an image type counts. The
        // enclosure is also picked over the uppercase IMG in its description.
        assertEquals("image enclosure", "http://t/e2.png", items.get(1).getAsString("image"));
        // Item three has only a description img, and the &amp; in its src comes back as a plain &.
        assertEquals("then the description's", "http://t/d3.jpg?a=1&b=2", items.get(2).getAsString("image"));
        assertNull(items.get(3).getAsString("image"));
        // An RFC pubDate and an ISO dc:date for the same instant give the same epoch millis.
        assertEquals(1055217600000L, (long) one.getAsLong("date"));
        assertEquals("dc:date", 1055217600000L, (long) items.get(1).getAsLong("date"));
        // A date that cannot be read is stored as 0 rather than left out.
        assertEquals("unreadable", 0L, (long) items.get(2).getAsLong("date"));
    }

    /**
     * Hands one event straight to the listener registered on the view, skipping normal dispatch; y
     * is fixed at 200 and only x varies.
     */
    static void touch(View v, int action, float x) {
        shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    @Test
    public void touchImageViewZoomsWithinItsLimitsAndPansToItsEdges() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A 400x200 bitmap in a 400x400 view fills the width exactly at fit, so neither horizontal
        // direction can scroll.
        assertFalse("fitted", view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
        touch(view, MotionEvent.ACTION_DOWN, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100);
        float[] m = new float[9];
        view.matrix.getValues(m);
        // A 100 px drag while fitted leaves translation x (m[2]) at 0, because a fitted image does
        // not pan.
        assertEquals(0f, m[2], 0.01f);

        TouchImageView.ScaleListener pinch = new TouchImageView.ScaleListener(view, (byte) 0);
        shadowOf(view.scaleDetector).setScaleFactor(10f);
        shadowOf(view.scaleDetector).setFocusXY(200, 200);
        pinch.onScale(view.scaleDetector);
        view.matrix.getValues(m);
        // A tenfold pinch ends at scale 3, so zoom is capped at three times the fitted scale.
        assertEquals(3f, m[0], 0.001f);
        assertTrue(view.canScrollHorizontally(1) && view.canScrollHorizontally(-1));

        // pans up to the right edge, where a swipe on leaves the image to the pager
        touch(view, MotionEvent.ACTION_DOWN, 300);
        touch(view, MotionEvent.ACTION_MOVE, 250);
        view.matrix.getValues(m);
        // Scaling from 1 to 3 around focus x 200 puts the left edge at 200 - 3 * 200 = -400, and a
        // 50 px drag to the left moves it to -450.
        assertEquals(-450f, m[2], 0.01f);
        // A drag far past the edge stops at -view.right instead of following the finger.
        touch(view, MotionEvent.ACTION_MOVE, -2000);
        view.matrix.getValues(m);
        assertEquals(-view.right, m[2], 0.01f);
        assertFalse(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));

        shadowOf(view.scaleDetector).setScaleFactor(0.01f);
        pinch.onScale(view.scaleDetector);
        view.matrix.getValues(m);
        assertEquals(1f, m[0], 0.001f);
        assertEquals("back over the view", 0f, m[2], 0.01f);
        // A pinch to 0.01 stops at scale 1 and recenters the image: x returns to 0 and y to (400 -
        // 200) / 2 = 100.
        assertEquals(100f, m[5], 0.01f);
    }
}
