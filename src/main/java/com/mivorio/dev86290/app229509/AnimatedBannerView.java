package com.mivorio.dev86290.app229509;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for banners either inflated into a ViewStub or added to a parent and slid away; subclasses
 * supply the layout, the stub ID and the setup.
 */
public abstract class AnimatedBannerView {
   // owner of the view
   AdFallbackListener owner;

   // banner properties
   boolean inflated = false;
   boolean fallbackMode = false;

   // required overrides for custom layouts and properties
   protected abstract boolean isAvailable();
   protected abstract int getLayoutId();
   protected abstract int getStubId();

   // required override for custom view setup, returns false if showing is not appropriate
   protected abstract boolean setupView(final View view);

   // inflate the view but don't show it unless they ask (i.e. only show return view if requested)
   public View inflateView(LayoutInflater layoutInflater) {
      View view = null;
      final int layoutId = getLayoutId();

      if (isAvailable() && layoutInflater != null) {
         view = layoutInflater.inflate(layoutId, null);
         if (view != null) {
            // The setupView result is ignored here, so the returned view may be one that setup
            // declined to show.
            setupView(view);
            // let caller show it or not ..
         }
      }

      return view;
   }

   // show the banner in the stub view in the given activity
   public boolean showInStub(final Activity activity) {
      boolean showing = false; // assume nada
      if (isAvailable() && activity != null) {        // not available yet
         final ViewStub stub = (ViewStub) activity.findViewById(getStubId());
         if (activity != null && stub != null) {
            // With no network nothing is inflated and false is returned; the stub is then hidden
            // below.
            if (!NetworkState.isConnected(activity)) {
               // no network, do not attempt to display, caller will handle fallback
            } else {
               final float DIP_HEIGHT = 50.0f;
               final float scale = activity != null ? activity.getResources().getDisplayMetrics().density : 1.0f;
               // Converts 50 dip to pixels with rounding: at density 2.0, 50 * 2.0 + 0.5 = 100.5,
               // which becomes 100 px.
               final int height = (int) (DIP_HEIGHT * scale + 0.5f);
               stub.setLayoutResource(getLayoutId());
               // The inflated root keeps the ID from its own layout.
               stub.setInflatedId(View.NO_ID);
               // A ViewStub inflates only once and then leaves the hierarchy; later calls that no
               // longer find it return false.
               final View bannerView = stub.inflate();
               if (bannerView != null) {
                  if (height > 0)
                     bannerView.setMinimumHeight(height);
                  showing = setupView(bannerView);
               }
            }

            if (!showing) {
               // if the banner wasn't actually inflated, then hide the view
               // so that it doesn't needlessly take up any space at all
               stub.setVisibility(View.GONE);
            }
         }
      }
      return showing;
   }

   // show the banner in the animation view in the given activity
   public boolean showAnimated(Activity activity, ViewGroup parent, SlideDirection direction) {
      boolean showing = false;
      if (activity == null || parent == null) {
         // abort
      } else {
         View view = inflateView(activity.getLayoutInflater());
         if (view != null) {
            // Counts as showing once added; if canAnimate is false, no slide is scheduled and the
            // view stays in place.
            parent.addView(view);
            showing = true;

            // A null direction throws NullPointerException at this switch; directions other than
            // DOWN and UP get no animation.
            switch (direction) {
               case DOWN:
                  if (DisplayUtil.canAnimate(activity)) {
                     // after 20 seconds, slide the view down and hide it
                     final Handler handler = new Handler();
                     // Y goes from 0 to 1.0 of the view's own height, moving it one full height
                     // down; UP uses -1.0 instead.
                     TranslateAnimation down = new TranslateAnimation(
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, 1.0f);
                     down.setDuration(500);
                     down.setInterpolator(new AccelerateInterpolator(1.0f));
                     down.setAnimationListener(new ViewHidingListener(view));

                     // The slide starts 20000 ms after showing and lasts 500 ms.
                     handler.postDelayed(new AnimationStarter(view, down), 20000);
                  }
                  break;

               case UP:
                  if (DisplayUtil.canAnimate(activity)) {
                     // after 20 seconds, slide the view up and hide it
                     final Handler handler = new Handler();
                     TranslateAnimation up = new TranslateAnimation(
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, -1.0f);
                     up.setDuration(500);
                     up.setInterpolator(new AccelerateInterpolator(1.0f));
                     up.setAnimationListener(new ViewHidingListener(view));

                     handler.postDelayed(new AnimationStarter(view, up), 20000);
                  }
                  break;
            }
         }
      }
      return showing;
   }
}
