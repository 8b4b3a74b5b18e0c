package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.SystemClock;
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
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>feed</title>"
                + "<item><title> One </title><link>http://p.test/1</link>"
                + "<description>&lt;p&gt;&lt;img src=\"http://p.test/d1.jpg\"&gt;&lt;/p&gt;</description>"
                + "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><enclosure url=\"http://p.test/e1.jpg\" type=\"image/jpeg\"/>"
                + "<media:content url=\"http://p.test/m1.jpg\" type=\"image/jpeg\"><media:title>x</media:title></media:content></item>"
                + "<item><title>Two</title><dc:date>2003-06-10T04:00:00Z</dc:date>"
                + "<enclosure url=\"http://p.test/a.mp3\" type=\"audio/mpeg\"/><enclosure url=\"http://p.test/e2.png\" type=\"image/png\"/>"
                + "<description><![CDATA[<a href=\"x\"><IMG alt='' SRC='http://p.test/d2.jpg?a=1&amp;b=2'></a>]]></description></item>"
                + "<item><title>Three</title><pubDate>someday</pubDate>"
                + "<description><![CDATA[<img alt='' src='http://p.test/d3.jpg?a=1&amp;b=2'>]]></description></item>"
                + "<item><title>Four</title></item></channel></rss>";
        List<ContentValues> items = FeedLoadTask.parse(new ByteArrayInputStream(rss.getBytes("UTF-8")));
        assertEquals(4, items.size());
        ContentValues one = items.get(0);
        assertEquals("One", one.getAsString("title"));
        assertEquals("http://p.test/1", one.getAsString("link"));
        assertEquals("<p><img src=\"http://p.test/d1.jpg\"></p>", one.getAsString("description"));
        assertEquals("media:content first", "http://p.test/m1.jpg", one.getAsString("image"));
        assertEquals("an image enclosure next", "http://p.test/e2.png", items.get(1).getAsString("image"));
        assertEquals("then the description's img", "http://p.test/d3.jpg?a=1&b=2", items.get(2).getAsString("image"));
        assertNull(items.get(3).getAsString("image"));
        assertEquals(1055217600000L, (long) one.getAsLong("date"));
        assertEquals("dc:date without pubDate", 1055217600000L, (long) items.get(1).getAsLong("date"));
        assertEquals("unreadable or missing", 0L, (long) items.get(2).getAsLong("date"));
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        shadowOf(v).getOnTouchListener().onTouch(v, e);
    }

    @Test
    public void touchImageViewZoomsWithinItsLimitsAndPansToItsEdges() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertFalse("fitted: the pager takes swipes", view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200);
        float[] m = new float[9];
        view.matrix.getValues(m);
        assertEquals("nothing to pan at scale 1", 0f, m[2], 0.01f);

        TouchImageView.ScaleListener pinch = new TouchImageView.ScaleListener(view, (byte) 0);
        shadowOf(view.scaleDetector).setScaleFactor(10f);
        shadowOf(view.scaleDetector).setFocusXY(200, 200);
        pinch.onScale(view.scaleDetector);
        assertEquals(3f, view.currentScale, 0.001f);
        view.matrix.getValues(m);
        assertEquals(3f, m[0], 0.001f);
        assertTrue(view.canScrollHorizontally(1) && view.canScrollHorizontally(-1));

        // pans, and stops at the right edge, where only a swipe back stays in the image
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250, 200);
        view.matrix.getValues(m);
        assertEquals(-450f, m[2], 0.01f);
        touch(view, MotionEvent.ACTION_MOVE, -2000, 200);
        view.matrix.getValues(m);
        assertEquals(-view.right, m[2], 0.01f);
        assertFalse(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));

        shadowOf(view.scaleDetector).setScaleFactor(0.01f);
        pinch.onScale(view.scaleDetector);
        assertEquals(1f, view.currentScale, 0.001f);
        view.matrix.getValues(m);
        assertEquals(1f, m[0], 0.001f);
        assertEquals("back over the view", 0f, m[2], 0.01f);
        assertEquals(100f, m[5], 0.01f);
    }
}
