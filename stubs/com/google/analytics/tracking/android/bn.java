// Stand-in for the Google Analytics v3 SDK's Tracker (obfuscated name bn), which cannot be had
// here: the members the app calls; it records and sends nothing.
package com.google.analytics.tracking.android;

public class bn {
    // anonymize IP
    public void a(boolean anonymize) {
    }

    // app version
    public void b(String version) {
    }

    // screen view
    public void c(String screen) {
    }

    // event
    public void a(String category, String action, String label, Long value) {
    }
}
