// Stand-in for the Google Analytics v3 SDK's dispatcher (obfuscated name v), which cannot be had
// here: it holds nothing to dispatch.
package com.google.analytics.tracking.android;

public class v {
    private static final v instance = new v();

    public static v a() {
        return instance;
    }

    // dispatch period in seconds
    public void a(int seconds) {
    }
}
