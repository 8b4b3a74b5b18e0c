// Stand-in for the Google Analytics v3 SDK's GoogleAnalytics entry point (obfuscated name ap), which
// cannot be had here: the members the app calls, and nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static ap instance;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    // the tracker for a property id
    public bn a(String trackingId) {
        return new bn();
    }

    // the opt-out listener: the stand-in never changes the setting by itself, so it is not called
    public void a(as listener) {
    }

    // app opt-out
    public void b(boolean optOut) {
    }
}
