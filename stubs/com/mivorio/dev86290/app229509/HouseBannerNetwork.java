/*
 * Marks every network available and supplies house-banner layout and stub IDs, configuring
 * nothing.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;

/**
 * Stand-in for the ad networks' banner SDKs, which are not rebuilt here: every network shows the
 * same blank house banner (R.layout.house_banner) in the banner stub (R.id.banner_stub), loads
 * nothing and sends nothing.
 */
abstract class HouseBannerNetwork extends AnimatedBannerView {
   @Override
   protected boolean isAvailable() {
      return true;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.house_banner;
   }

   @Override
   protected int getStubId() {
      return R.id.banner_stub;
   }

   @Override
   protected boolean setupView(final View view) {
      return true;
   }
}
