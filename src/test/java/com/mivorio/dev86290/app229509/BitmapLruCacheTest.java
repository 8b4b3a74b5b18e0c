/*
 * Checks that the shared bitmap cache measures its size in kilobytes and that downscaling changes
 * only bitmaps with a side of 2048 pixels or more.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {
    @Test
    public void storesBitmapsSizedInKilobytes() {
        BitmapLruCache cache = BitmapLruCache.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The cache is a shared instance, so the size is compared with the size before the put.
        int before = cache.size();
        cache.putBitmap("http://example.invalid/a.jpg", bitmap);
        assertSame(bitmap, cache.getBitmap("http://example.invalid/a.jpg"));
        assertNull(cache.getBitmap("http://example.invalid/b.jpg"));
        assertEquals("64 x 64 x 4 bytes = 16 KB", before + 16, cache.size());
    }

    @Test
    public void downscalesOnlyBitmapsWithASideOf2048OrMore() {
        Bitmap small = Bitmap.createBitmap(2047, 10, Bitmap.Config.ARGB_8888);
        assertSame(small, BitmapLruCache.downscaleIfNecessary(small));
        // A 10 by 2048 bitmap comes back as 1024 by 1024, so its 10-pixel width does not carry
        // over.
        Bitmap big = BitmapLruCache.downscaleIfNecessary(Bitmap.createBitmap(10, 2048, Bitmap.Config.ARGB_8888));
        assertEquals(1024, big.getWidth());
        assertEquals(1024, big.getHeight());
        assertNull(BitmapLruCache.downscaleIfNecessary(null));
    }
}
