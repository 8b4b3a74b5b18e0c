/*
 * Applies audio-service broadcasts to the episode screen. Playback state changes drive the play
 * and pause buttons, the seek bar, the blink ticker and the status text. Position updates move the
 * seek bar and are saved to the cache, track changes reload the screen, and errors set an error
 * status. A state change counts only if it comes from player type 2 and the playlist's current
 * index and item are the shown track. Any other state change resets the progress display and shows
 * the play button.
 */
package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3384_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3384_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app229509.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app229509.extra.CURRENT_ITEM");
            // item.matches compares the broadcast's current item with the playlist's current item.
            // With no playlist or no item in the extra, the else branch resets the display.
            if (playerType == 2 && episode.playlist != null && item != null &&
                    episode.playlist.getCurrentIndex() == episode.trackIndex && item.matches(episode.playlist.getCurrentItem())) {
                // Update play buttons based on new state
                PlaybackState state = PlaybackState.valueOf(stateName);
                // PlaybackState.valueOf needs the STATE extra to name a constant exactly; it is
                // read only after the track has matched. Only Playing shows the pause button.
                episode.updatePlayButtons(state == PlaybackState.Playing);
                // Update seek bar and time based on state
                if (state == PlaybackState.Playing) {
                    episode.updateSeekBar();
                    episode.stopBlinkTicker();
                    // resolveStatus keeps a state the cache knows for the file, such as
                    // DOWNLOADED, and falls back to PLAYING only when the cache has NONE or is
                    // unbound.
                    episode.setStatusIcon(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    // Paused starts the blink ticker, while Playing, Stopped and Preparing stop it
                    // and make the time text visible again.
                    episode.startBlinkTicker();
                    episode.setStatusIcon(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    episode.resetProgress();
                    episode.stopBlinkTicker();
                    episode.setStatusIcon(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    episode.stopBlinkTicker();
                    if (episode.playlist != null) {
                        AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                        // Streaming, show buffering message
                        if (currentItem != null && currentItem.isRemote() && (episode.cacheService == null || !episode.cacheService.isReady(currentItem.getUri()))) {
                            // Buffering is shown only for a remote item the cache cannot yet play
                            // from. With no cache service bound, every remote item counts.
                            episode.setStatusMessage(episode.getString(R.string.buffering));
                        }
                    }
                }
                // Enable menu items based on new state
                if (state == PlaybackState.Playing) {
                    // Goto-track visibility is rechecked only on Playing, when the service's track
                    // may differ from the one shown.
                    episode.updateGotoItem();
                }
            } else {
                // Update seek bar and buttons
                episode.resetProgress();
                episode.updatePlayButtons(false);
                episode.stopBlinkTicker();
            }

        } else if ("com.mivorio.dev86290.app229509.broadcast.POSITION_CHANGED".equals(action)) {
            // The position is also saved with setSavedPosition, so the track reopens at this point.
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILE");
            // isCurrentFile rejects null and empty names, so positions for other files, or any
            // position while no track is shown, are ignored.
            if (episode.isCurrentFile(fileName)) {
                int position = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.SEEK_POSITION", 0);
                // Update seek bar progress
                if (episode.getSeekBar() != null){
                    // The field is used directly because getSeekBar has just ensured it is set.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (episode.cacheService != null) {
                    episode.cacheService.setSavedPosition(fileName, position);
                }
            }

        } else if ("com.mivorio.dev86290.app229509.broadcast.TRACK_CHANGED".equals(action)) {
            // Load track
            int track = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", -1);
            // A missing extra arrives as -1. Any index different from the shown one reloads the
            // whole track view through loadTrack.
            if (track != episode.trackIndex) {
                episode.loadTrack(track);
            }
        } else if ("com.mivorio.dev86290.app229509.broadcast.ERROR".equals(action)) {
            // The error status is shown only while this screen holds an audio service reference.
            if (episode.audioService != null) {
                episode.setStatusIcon(CacheState.ERROR);
            }
        }
    }

    /**
     * Keeps the screen to update; registered in the screen's onStart and unregistered in onStop.
     */
    public Podcast3384_Episode$AudioServiceReceiver(Podcast3384_Episode episode) {
        super();
        this.episode = episode;
    }
}
