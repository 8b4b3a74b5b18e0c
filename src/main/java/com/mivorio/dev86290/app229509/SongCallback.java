package com.mivorio.dev86290.app229509;

/**
 * Told the stream server's stats once a stream info request ends; the shared empty StreamInfo
 * when the server could not be read.
 */
interface SongCallback {
    void onStreamInfo(StreamInfo info);
}
