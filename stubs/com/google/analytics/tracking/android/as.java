// Stand-in for the Google Analytics v3 SDK's opt-out callback (obfuscated name as), which cannot be
// had here.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean isOptedOut);
}
