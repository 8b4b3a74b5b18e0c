/*
 * Animation listener that hides a SlidingPanel when its animation ends. Start and repeat events
 * are ignored.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once its slide-out animation ends.
 */
final class HideAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	HideAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE also takes the panel out of the layout, so it no longer holds any space.
		panel.setVisibility(View.GONE);
	}
}
