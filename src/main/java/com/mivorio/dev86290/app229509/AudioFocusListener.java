package com.mivorio.dev86290.app229509;

/**
 * Gets audiofocus events
 */
public interface AudioFocusListener {
    /**
     * Focus lost
     * @param canDuck true if can duck
     */
    void onFocusLoss(boolean canDuck);
    /**
     * Gain focus
     */
    void onFocusGain();
}
