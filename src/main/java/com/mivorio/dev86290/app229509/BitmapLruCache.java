package com.mivorio.dev86290.app229509;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Process-wide bitmap cache keyed by URL, with its budget and entry sizes measured in kilobytes.
 */
public class BitmapLruCache extends android.support.v4.util.LruCache implements ImageLoader.ImageCache {
   // the singleton instance managed by this class
   private static BitmapLruCache instance = null;

   // private constructor for default cache sizes
   private BitmapLruCache() {
      // Budget is a quarter of the VM heap limit in KB: a 64 MB maxMemory gives 65536 / 4 = 16384
      // KB.
      this((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);
   }

   // private constructor for specific cache size
   private BitmapLruCache(int maxKBytes) {
      super(maxKBytes);
   }

   // hard-coded default
   private static final int LARGEST_BITMAP_WIDTH = 2048;

   // return the size of the bitmap in kbytes
   @Override
   protected int sizeOf(Object key, Object value) {
      Bitmap bitmap = (Bitmap) value;
      // For a 1024x1024 ARGB_8888 bitmap this is 4096 * 1024 / 1024 = 4096 KB; bitmaps under 1 KB
      // count as 0.
      return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
   }

   // small utility for easily resizing a bitmap if it is too big
   public static Bitmap downscaleIfNecessary(Bitmap bitmap) {
      Bitmap result = null;

      // If either side is 2048 or more, the bitmap is scaled to exactly 1024x1024, regardless of
      // aspect ratio.
      if (bitmap != null && (bitmap.getHeight() >= LARGEST_BITMAP_WIDTH || bitmap.getWidth() >= LARGEST_BITMAP_WIDTH)) {
         String info = "scaleBitmapIfNecessary Bitmap too big!: " + bitmap;
         result = Bitmap.createScaledBitmap(bitmap,
               LARGEST_BITMAP_WIDTH / 2, LARGEST_BITMAP_WIDTH / 2, true);
         if (result == null) {
            info = "sizedBitmap == null: " + result;
            result = bitmap;
         }
      } else {
         result = bitmap;
      }

      return result;
   }


   // create a singleton instance of the lru cache
   public static BitmapLruCache getInstance() {
      if (instance == null) {
         // The lock makes concurrent first callers recheck the field before creating the instance.
         synchronized (BitmapLruCache.class) {
            if (instance == null) {
               instance = new BitmapLruCache();
            }
         }
      }
      return instance;
   }

   // from ImageCache
   @Override
   public final Bitmap getBitmap(String url) {
      return (Bitmap) get(url);
   }

   // from ImageCache
   @Override
   public final void putBitmap(String url, Bitmap bitmap) {
      bitmap = downscaleIfNecessary(bitmap);
      if (bitmap != null) {
         bitmap = downscaleIfNecessary(bitmap);
         put(url, bitmap);
      }
   }
}
