/*
 * Turns any MediaPlayer error into AudioService.showError with the audio access message.
 */
package com.mivorio.dev86290.app229509;

import android.media.MediaPlayer;

/**
 * A player error stops playback and is reported as the access error.
 */
final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final AudioService service;

    PlaybackErrorListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // what and extra are ignored, so every error gives the same message.
        service.showError(service.getString(R.string.error_accessing_audio_file));
        // handled: no completion call follows
        return true;
    }
}
