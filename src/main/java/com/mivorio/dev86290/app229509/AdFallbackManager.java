/*
 * Scans network indexes, starting one past a shared static position and going up to
 * maxNetworkIndex, to pick a fallback ad network for a view. The only selectable case creates a
 * LeadBoltNetwork once and reuses it afterwards. A chosen network is marked as owned by this
 * manager and as being in fallback mode. Its layout is then inflated over the view, and setupView
 * is called on the result. Every field is static, so all instances share the same index and the
 * same network objects.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
    private static final boolean testMode = false;
    private static final boolean releaseMode = false;

    /**
     * Evaluates to 7 whichever way testMode is set, because Math.max(1, 7) and Math.max(0, 7) are
     * both 7. The scan in loadNextNetwork includes this index.
     */
    private static final int maxNetworkIndex = Math.max(testMode ? 1 : 0, 7);

    private static int primaryIndex = -1;
    private static int secondaryIndex = -1;
    private static int tertiaryIndex = -1;

    /**
     * Starts at 0. loadNextNetwork advances it before scanning, so after resetFallbackIndex the
     * first scan begins at index 1.
     */
    private static int currentNetworkIndex;

    private static int retryCount = 0;

	private static boolean primaryValid = false;
    private static int lowestIndex = -1;
    private static int highestIndex = -1;
    private static int currentIndex = -1;
    private static int pendingIndex = -1;
    private static int loadedIndex = -1;
    private static int failedIndex = -1;
    private static int cachedIndex = -1;
    private static int bannerIndex = -1;
    private static int interstitialIndex = -1;
    private static int nativeIndex = -1;

    // Looks at each created network; none of them has work to do here.
    static void recycleNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork network = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            AirpushNetwork network = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            AdColonyNetwork network = tertiaryNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.quaternaryNetwork != null) {
            AdmobNetwork network = AdFallbackManager.quaternaryNetwork;
        }
        if (fallbackNetwork != null) {
            InMobiNetwork network = fallbackNetwork;
        }
        if (AdFallbackManager.extraNetwork != null) {
            MillennialNetwork network = AdFallbackManager.extraNetwork;
        }
    }

    // Looks at each created network; none of them has work to do here.
    static void refreshNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork network = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            AirpushNetwork network = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            AdColonyNetwork network = tertiaryNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.quaternaryNetwork != null) {
            AdmobNetwork network = AdFallbackManager.quaternaryNetwork;
        }
        if (fallbackNetwork != null) {
            InMobiNetwork network = fallbackNetwork;
        }
        if (AdFallbackManager.extraNetwork != null) {
            MillennialNetwork network = AdFallbackManager.extraNetwork;
        }
    }

    /**
     * Each network field stays null until an instance is created on demand, and the static methods
     * above skip fields that are still null.
     */
    private static PrimaryAdNetwork primaryNetwork;
    private static AirpushNetwork secondaryNetwork;
    private static AdColonyNetwork tertiaryNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdmobNetwork quaternaryNetwork;
    private static InMobiNetwork fallbackNetwork;
    private static MillennialNetwork extraNetwork;

    // Looks at each created network; none of them has work to do here.
    static void reloadNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork network = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            AirpushNetwork network = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            AdColonyNetwork network = tertiaryNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.quaternaryNetwork != null) {
            AdmobNetwork network = AdFallbackManager.quaternaryNetwork;
        }
        if (fallbackNetwork != null) {
            InMobiNetwork network = fallbackNetwork;
        }
        if (AdFallbackManager.extraNetwork != null) {
            MillennialNetwork network = AdFallbackManager.extraNetwork;
        }
    }

    @Override
    public final void resetFallbackIndex() {
        // Restarts the fallback sequence. Because the next loadNextNetwork call pre-increments,
        // that call scans indexes 1 through 7.
        currentNetworkIndex = 0;
    }

    @Override
    public final void loadNextNetwork(View view) {
        // A null view returns before the increment, so currentNetworkIndex is left unchanged.
        if (view == null) return;
        AnimatedBannerView network = null;

        // pick the next network after the current index
        String startMessage = "getNextFallbackNetwork starting from: " + (currentNetworkIndex + 1);
        // The index moves forward even when no network is chosen, so repeated calls start at 1,
        // then 2, and so on. Once the start passes 7, the loop body runs zero times.
        ++currentNetworkIndex;
        for (int index = currentNetworkIndex; index <= maxNetworkIndex; index++) {
            // Entering this branch needs testMode to be true. With the constant set to false, the
            // loop runs to its end and network remains null, so nothing below runs.
            if (testMode && index == -1) {
                // Created on the first selection only; later selections reuse the same object.
                if (AdFallbackManager.leadBoltNetwork == null) {
                    AdFallbackManager.leadBoltNetwork = new LeadBoltNetwork();
                }
                network = AdFallbackManager.leadBoltNetwork;
                String choiceMessage = "chose LeadBolt, index: " + index;
                break;
            }
        }
        if (network != null) {
            // Both fields are set before setupView is called on the inflated view.
            network.owner = this;
            network.fallbackMode = true;
        }

        // render view
        if (network != null) {
            // The inflate result replaces the parameter. A null result skips setupView.
            view = AdViewRenderer.inflate(view, network.getLayoutId());
            if (view != null) {
                network.setupView(view);
            }
        }
    }
}
