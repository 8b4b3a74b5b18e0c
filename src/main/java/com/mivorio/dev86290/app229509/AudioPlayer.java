/*
 * Extends MediaPlayer with a prepared flag and the current source. In its constructor it registers
 * itself for prepare and seek-complete callbacks and adds separate listeners for completion and
 * errors.
 */
package com.mivorio.dev86290.app229509;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of the audio services. It remembers what it was given to play and whether that
 * is prepared, which tells whether it can seek. The service hears when the source is prepared and
 * reports the position when a seek is done.
 */
final class AudioPlayer extends MediaPlayer implements PlaybackController, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    final AudioService service;
    // the path or URL given to setDataSource, null while it has none
    String source;
    boolean prepared;

    AudioPlayer(AudioService service) {
        this.service = service;
        setOnPreparedListener(this);
        setOnSeekCompleteListener(this);
        setOnCompletionListener(new PlaybackCompletionListener(service));
        setOnErrorListener(new PlaybackErrorListener(service));
    }

    // a live stream has no duration, so it cannot seek
    boolean supports(PlayerAction action) {
        return action == PlayerAction.SEEK_TO && prepared && getDuration() > 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before the service is told, because the service's onPrepared starts playback, which
        // checks supports and so reads this flag.
        prepared = true;
        service.onPrepared(mp);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        service.updateState();
    }

    @Override
    public void reset() {
        // Cleared before super.reset, so the service sees nothing prepared as soon as a reset
        // begins.
        source = null;
        prepared = false;
        super.reset();
    }
}
