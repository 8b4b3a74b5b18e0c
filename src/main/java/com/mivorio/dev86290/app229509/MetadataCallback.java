/*
 * One-method callback that receives the metadata read from a track.
 */
package com.mivorio.dev86290.app229509;

/**
 * Told the tags read from a track; the shared empty TrackMetadata when nothing could be read.
 */
interface MetadataCallback {
    void onMetadataReady(TrackMetadata metadata);
}
