/*
 * Decides whether banner animations should run, based on the activity's state and the system
 * transition-animation scale.
 */
package com.mivorio.dev86290.app229509;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

/**
 * Display checks for the banners.
 */
final class DisplayUtil {
   private DisplayUtil() {
   }

   // false while the activity finishes or when the user has turned animations off
   static boolean canAnimate(final Activity activity) {
      if (activity == null || activity.isFinishing()) {
         return false;
      }
      final ContentResolver resolver = activity.getContentResolver();
      // From API 17 onward the scale is read from Settings.Global and before that from
      // Settings.System; when the setting is absent it defaults to 1.0, so animation stays
      // allowed.
      final float scale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            ? Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f)
            : Settings.System.getFloat(resolver, Settings.System.TRANSITION_ANIMATION_SCALE, 1.0f);
      // A scale of 0 means the user turned transitions off.
      return scale > 0.0f;
   }
}
