/*
 * Checks that DrawableLoader loads icons from R.array.activity_icons into an LruDrawableCache and
 * hands each one to its ImageViewTarget. The test queues requests directly into pendingRequests
 * and runs loaderThread or loaderRunnable by hand, then idles the main looper, where the results
 * are applied. Each view's tag holds the icon index it still wants.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {
    private static void request(DrawableLoader loader, ImageView view, int index) {
        LoadRequest request = new LoadRequest(loader, (byte) 0);
        request.resourceId = index;
        request.target = new ImageViewTarget(view, index);
        loader.pendingRequests.add(request);
    }

    @Test
    public void deliversTheIconOnlyToAViewStillAskingForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrawableLoader loader = new DrawableLoader(new LruDrawableCache(app), app);
        ImageView asking = new ImageView(app);
        asking.setTag(1);
        ImageView reused = new ImageView(app);
        reused.setTag(7);
        request(loader, asking, 1);
        // The view's tag 7 differs from the requested index 0, as with a recycled view, so the
        // icon is still loaded and cached but not set on that view.
        request(loader, reused, 0);
        loader.loaderThread.start();
        // The thread drains the queue and ends; join waits at most 5 seconds, and the looper idle
        // then applies the posted results.
        loader.loaderThread.join(5000);
        ShadowLooper.idleMainLooper();

        assertNotNull(asking.getDrawable());
        // The delivered drawable has the same intrinsic width as icon 1 in the array.
        assertEquals(app.getResources().obtainTypedArray(R.array.activity_icons).getDrawable(1).getIntrinsicWidth(),
                asking.getDrawable().getIntrinsicWidth());
        assertNull("a served request clears the tag", asking.getTag());
        assertNull(reused.getDrawable());
        assertEquals(7, reused.getTag());
        assertTrue(loader.cache.containsDrawable(0));

        // a second request for a cached icon is served from the cache
        ImageView again = new ImageView(app);
        again.setTag(1);
        request(loader, again, 1);
        // This time the runnable runs on the test thread, and index 1 is already in the cache.
        loader.loaderRunnable.run();
        ShadowLooper.idleMainLooper();
        assertNotNull(again.getDrawable());
    }
}
