/*
 * Animation listener that holds its view weakly and acts only when the animation ends; start and
 * repeat events do nothing.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the view once its slide-out animation ends.
 */
final class ViewHidingListener implements Animation.AnimationListener {
   // weak, like AnimationStarter's, so a pending animation does not keep a removed view alive
   private final WeakReference viewRef;

   ViewHidingListener(final View view) {
      viewRef = new WeakReference(view);
   }

   public final void onAnimationStart(final Animation animation) {
   }

   public final void onAnimationRepeat(final Animation animation) {
   }

   public final void onAnimationEnd(final Animation animation) {
      final View v = (View) viewRef.get();
      if (v != null) {
         // GONE also takes the view out of layout; if the view has already been collected, nothing
         // happens.
         v.setVisibility(View.GONE);
      }
   }
}
