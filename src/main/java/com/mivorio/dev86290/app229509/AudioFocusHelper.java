package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.media.AudioManager;

/**
 * Helper class for abstracting the audiofocus behaviors
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * reference to the current audio manager
     */
    AudioManager audioManager;
    /**
     * the listener to talk to
     */
    AudioFocusListener listener;
    /**
     * Constructor
     * @param context context
     * @param listener listener
     */
    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }
    /**
     * Relinquish focus
     * @return result
     */
    public boolean abandonFocus() {
        // True only when the manager reports AUDIOFOCUS_REQUEST_GRANTED; any other result gives
        // false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
    /**
     * Request focus.
     * @param durationHint duration hint
     * @return result
     */
    public boolean requestFocus(int durationHint) {
        // Requests focus for the music stream, passing durationHint through as is, for example
        // AUDIOFOCUS_GAIN.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, durationHint);
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener != null) {

            // Other focus codes are ignored; only a transient loss that allows ducking passes
            // true.
            switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onFocusGain();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                listener.onFocusLoss(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onFocusLoss(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onFocusLoss(true);
                break;
            }

        }
    }

}
