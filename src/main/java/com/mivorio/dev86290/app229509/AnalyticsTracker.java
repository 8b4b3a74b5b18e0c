package com.mivorio.dev86290.app229509;

import android.content.Context;

/**
 * Process-wide single instance, reached through getInstance and created by the holder class on
 * first use.
 */
public final class AnalyticsTracker {
	/**
	 * While false, start creates no tracker and the track methods send nothing.
	 */
	private static boolean enabled = false;

	public static AnalyticsTracker getInstance() {
		return AnalyticsTrackerHolder.instance;
	}

	Context appContext;

	private com.google.analytics.tracking.android.Tracker defaultTracker;

	private com.google.analytics.tracking.android.GoogleAnalytics analytics;
	
	private AnalyticsTracker() {
	}

	AnalyticsTracker(byte unused) {
		this();
	}

	/**
	 * Sets up the tracker and, on the first call, the opt-out listener and the crash reporter.
	 */
	public final void start(final Context context) {
		// Read before appContext is assigned below, so the listener and exception handler are
		// installed only on the first call that also creates a tracker.
		boolean needsSetup = appContext == null;
		if (context != null && enabled) {
			appContext = context.getApplicationContext();
			analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(context);
			defaultTracker = analytics.getTracker("UA-39762320-1");
			defaultTracker
					.setAnonymizeIp(true);
			defaultTracker.setAppVersion("3.2.9");
		}
		
		if (needsSetup && defaultTracker != null) {
			setTrackerListener(new AnalyticsOptOutListener(this));
			com.google.analytics.tracking.android.GAServiceManager
					.getInstance()
					.setDispatchPeriod(
							300);
			// The handler already installed is passed in, so it stays part of the chain.
			Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.ExceptionReporter(
					defaultTracker,
					com.google.analytics.tracking.android.GAServiceManager.getInstance(),
					Thread.getDefaultUncaughtExceptionHandler(), this.appContext));
		}
	}
		
	/**
	 * Does nothing until start has created the tracker.
	 */
	public final void setTrackerListener(com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback listener) {
		if (analytics != null) {
			analytics.requestAppOptOut(listener);
		}		
	}
	
	/**
	 * Track a screen view.
	 * @param screen the screen name.
	 */
	public final void trackScreen(final String screen) {
		// Before start, or while disabled, calls are dropped without error.
		if (defaultTracker != null && enabled) {
			defaultTracker.sendView(screen);
		}		
	}

	/**
	 * Track an event.
	 * @param label defaults to the package name if null.
	 */
	public final void trackEvent(final String category,
			final String action, final String label,
			final Long value) {
		if (defaultTracker != null && enabled) {
			// Only a null label is replaced by the package name; an empty label is sent as is.
			defaultTracker.sendEvent(category, action, label == null ? "com.mivorio.dev86290.app229509" : label, value);
		}
	}
	
	/**
	 * @param optOut true to opt out.
	 */
	public final void setOptOut(boolean optOut) {
		// Does nothing until start has created the tracker.
		if (analytics != null) {
			analytics.setAppOptOut(optOut);
		}
	}
	
	/**
	 * Sends an empty event.
	 */
	public final void sendEmptyEvent() {
		// Goes through trackEvent, so it is dropped under the same conditions.
		trackEvent("", "", "", Long.valueOf(0));
	}
}
