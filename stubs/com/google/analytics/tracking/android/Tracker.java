// Stand-in for the Google Analytics v2 SDK's Tracker, which cannot be had here: the members the
// app calls; it records and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setAppVersion(String version) {
    }

    public void sendView(String screen) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
