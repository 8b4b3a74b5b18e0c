/*
 * Connects a single download to its FileDownloader, forwarding byte counts tagged with the source
 * URI, while the transfer loop polls the cancelled flag between reads.
 */
package com.mivorio.dev86290.app229509;

/**
 * Passes FileDownloadManager's progress on to the downloader's broadcasts. Setting cancelled from
 * another thread stops the transfer at the next block.
 */
final class DownloadProgressListener {
    final FileDownloader downloader;
    final String fromUri;
    /**
     * This field is volatile so that a cancel set on another thread is seen by the loop in
     * FileDownloadManager.download without any further locking.
     */
    volatile boolean cancelled;

    DownloadProgressListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    // total is -1 when the server sends no length
    void onProgress(long transferred, long total) {
        downloader.broadcastProgress(fromUri, transferred, total);
    }
}
