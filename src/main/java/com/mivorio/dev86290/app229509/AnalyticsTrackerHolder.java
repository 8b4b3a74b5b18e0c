/*
 * Holds the single AnalyticsTracker returned by getInstance. It is created when this class is
 * initialized.
 */
package com.mivorio.dev86290.app229509;

final class AnalyticsTrackerHolder {
	public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
}
