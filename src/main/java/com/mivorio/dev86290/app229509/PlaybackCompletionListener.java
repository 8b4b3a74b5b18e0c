/*
 * Passes MediaPlayer's end-of-track event on to AudioService.
 */
package com.mivorio.dev86290.app229509;

import android.media.MediaPlayer;

/**
 * At the end of a track the service moves on to the next one, or stops after the last.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioService service;

    PlaybackCompletionListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Called first, before skip moves on to the next track.
        service.onPlaybackCompleted();
        service.skip();
    }
}
