// Stand-in for the Google Analytics v2 SDK's GoogleAnalytics entry point, which cannot be had here:
// the members the app calls, and nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores the id and returns a new Tracker on each call, where the SDK reuses one per id.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }

    // the stand-in never changes the setting by itself, so the callback is not called
    public void requestAppOptOut(AppOptOutCallback callback) {
    }

    public void setAppOptOut(boolean optOut) {
    }

    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optOut);
    }
}
