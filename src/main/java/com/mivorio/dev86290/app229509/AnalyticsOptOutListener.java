/*
 * Turns analytics on or off for the owner's application context, following the opt-out state that
 * Google Analytics reports.
 */
package com.mivorio.dev86290.app229509;

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback {
    final AnalyticsTracker owner;

    AnalyticsOptOutListener(AnalyticsTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void reportAppOptOut(final boolean isOptedOut) {
		Analytics.setEnabled(owner.appContext, !isOptedOut);		
	}
}
