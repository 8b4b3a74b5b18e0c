/*
 * Reacts to audio-cache broadcasts for the episode screen it was built with, updating that
 * screen's status text, download progress bar, options menu and, when asked, starting playback.
 * Every branch except LOADED first checks that the broadcast's file extra equals the screen's
 * current file, so events for other episodes are ignored. getCurrentFile returns an empty string
 * when no track is shown, and empty names are rejected, so nothing matches then. The receiver
 * reads and writes the screen's package-private fields directly: downloadProgress, cacheService,
 * audioService, playlist, trackIndex and handler.
 */
package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3384_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The episode screen whose views and service references every branch updates; set once in the
     * constructor.
     */
    final Podcast3384_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED names the cache file that was read. Only the file this screen saves in onStop,
        // Podcast3384_cache.dat, refreshes the menu, since the loaded states decide which
        // download, cancel and delete items apply.
        if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (cacheFileName != null && cacheFileName.equals("Podcast3384_cache.dat")) {
                // Cache loaded, update menu items
                episode.updateMenuItems();
            }

        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // DOWNLOADING only changes menu visibility here; the progress text and bar are driven
            // by the downloader receiver's PROGRESS events.
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // Update menu items
                episode.updateMenuItems();
            }

        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app229509.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A finished download and a file already in the cache end the same way. The progress
            // bar is hidden and the menu is recomputed, so download and cancel give way to delete.
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // Update UI to download completed state
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                // The bar is looked up on first use and cached on the screen; a layout without it
                // is tolerated.
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();

                // AUTOPLAY is set when the download was requested as download-and-play, from
                // context item 11 or the queued path of playCurrent. It defaults to false when
                // absent.
                if (intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false)) {
                    // Start playback
                    Intent playIntent = new Intent("com.mivorio.dev86290.app229509.audio.action.PLAY").setPackage(context.getPackageName());
                    episode.setStatusIcon(CacheState.PLAYING);
                    // position stays -1 when no audio service is bound, which selects the
                    // whole-file setState call instead of setItemState. The cache state is written
                    // only when both the cache service and the playlist are present, but the play
                    // intent below is sent either way.
                    int position = -1;
                    if (file != null && episode.cacheService != null && episode.playlist != null) {
                        if (episode.audioService != null)
                            position = episode.audioService.getPosition();

                        if (position != -1)
                            episode.cacheService.setItemState(file, position, CacheState.PLAYING);
                        else
                            episode.cacheService.setState(file, CacheState.PLAYING);
                    }
                    // The PLAY intent carries the shown track index and player type 2, the type
                    // AudioServiceReceiver filters on. startPlaybackService starts the service and
                    // binds to it if needed.
                    playIntent.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
                    episode.startPlaybackService(playIntent);

                } else {
                    // Without autoplay the file is marked DOWNLOADED in both the status text and
                    // the cache, using the same position rule as the playing branch.
                    episode.setStatusIcon(CacheState.DOWNLOADED);
                    // Update cache
                    int position = -1;
                    if (file != null){
                        if (episode.cacheService != null && episode.playlist != null) {
                            if (episode.audioService != null)
                                position = episode.audioService.getPosition();
                            if (position != -1)
                                episode.cacheService.setItemState(file, position, CacheState.DOWNLOADED);
                            else
                                episode.cacheService.setState(file, CacheState.DOWNLOADED);
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.DELETED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // Show deleted info
                episode.setStatusMessage(context.getString(R.string.status_deleted));
                // CacheStateRunnable, built from this receiver, runs 4500 ms later on the screen's
                // handler, while the deleted message is showing.
                if (episode.handler != null) {
                    episode.handler.postDelayed(new CacheStateRunnable(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // Show cancelled status
                episode.setStatusIcon(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR".equals(action)) {
            // ERROR and STATUS_CHANGE carry the file in the FILE extra, not in FROM_URI like the
            // other cache events.
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE");
                // A non-empty message is shown as text with an Error: prefix; otherwise
                // setStatusIcon shows the ERROR state's own label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusMessage("Error: " + errorMessage);
                } else {
                    episode.setStatusIcon(CacheState.ERROR);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String stateString = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.STATUS");
                if (stateString != null) {
                    // valueOf needs the exact name of a CacheState constant and throws
                    // IllegalArgumentException for any other string; a missing extra is skipped by
                    // the null check above.
                    CacheState state = CacheState.valueOf(stateString);
                    episode.setStatusIcon(state);
                    episode.updateMenuItems();
                }
            }
        }
    }

    /**
     * Keeps the screen to update; the screen's onStart registers the receiver and onStop
     * unregisters it.
     */
    public Podcast3384_Episode$AudioCacheServiceReceiver(Podcast3384_Episode episode) {
        super();
        this.episode = episode;
    }
}
