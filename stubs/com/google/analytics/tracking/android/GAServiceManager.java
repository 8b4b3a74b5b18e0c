// Stand-in for the Google Analytics v2 SDK's GAServiceManager, which cannot be had here: it holds
// nothing to dispatch.
package com.google.analytics.tracking.android;

/**
 * setDispatchPeriod is ignored here, unlike in the SDK.
 */
public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setDispatchPeriod(int seconds) {
    }
}
