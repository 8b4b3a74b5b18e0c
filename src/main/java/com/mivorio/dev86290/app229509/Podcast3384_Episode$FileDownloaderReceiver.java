/*
 * Shows file-downloader progress, cancellation and errors for the episode on screen. Each handled
 * event must name the current file in FROM_URI, so downloads of other episodes leave the screen
 * alone. Each handled event ends by recomputing the options menu. The progress bar is looked up on
 * first use, cached in the screen's downloadProgress field and hidden once the download stops or
 * completes.
 */
package com.mivorio.dev86290.app229509;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3384_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3384_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
                // Both byte counts default to 0 when absent.
                long progress = intent.getLongExtra("com.mivorio.dev86290.app229509.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev86290.app229509.extra.TOTAL_BYTES", 0);
                // A known total gives a current-of-total message and a progress bar. A total of 0
                // or less means the size is unknown, so only the bytes so far are shown, formatted
                // as a size.
                if (total > 0) {
                    // Display current/total bytes
                    episode.setStatusMessage("Downloading " + TimeFormatter.formatProgress(progress, total, episode.getString(R.string.progress_size_format_string)));
                    // Update progress bar
                    int progressUnits = TimeFormatter.toProgressUnits(progress);
                    // Both counts go through the same toProgressUnits call, so the bar's max and
                    // progress stay on one scale.
                    int totalUnits = TimeFormatter.toProgressUnits(total);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalUnits);
                        episode.downloadProgress.setProgress(progressUnits);
                        // The bar stays visible only while progress is below the total. For
                        // example, 500 of 1000 units shows it, and 1000 of 1000 hides it.
                        if (progressUnits < totalUnits) {
                            episode.downloadProgress.setVisibility(View.VISIBLE);
                        } else {
                            episode.downloadProgress.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // Total size not known, just display position
                    episode.setStatusMessage("Downloading " + TimeFormatter.formatSize(progress, "%.1f %s"));
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
                // A cancelled download shows the CANCELLED label and hides the bar.
                episode.setStatusIcon(CacheState.CANCELLED);

                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE");
                // A non-empty message is shown with an Error: prefix; otherwise the ERROR state's
                // label is shown. Either way the bar is hidden.
                if (message != null && message.length() > 0) {
                    episode.setStatusMessage("Error: " + message);
                } else {
                    episode.setStatusIcon(CacheState.ERROR);
                }
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        }
    }

    /**
     * Keeps the screen to update; registered in the screen's onStart and unregistered in onStop.
     */
    public Podcast3384_Episode$FileDownloaderReceiver(Podcast3384_Episode episode) {
        super();
        this.episode = episode;
    }
}
