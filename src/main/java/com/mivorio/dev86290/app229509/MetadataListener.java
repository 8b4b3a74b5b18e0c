/*
 * Applies extracted metadata to the service's current item. A real result renames the item to the
 * track title, refreshes the notification and calls notifyItemChanged. In every case,
 * onMetadataFinished is called at the end.
 */
package com.mivorio.dev86290.app229509;

/**
 * Callback for when the metadata task completes.
 */
final class MetadataListener implements MetadataCallback {
    final AudioService service;
    MetadataListener(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataReady(final TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.name = metadata.getTitle();
            service.currentItem = builder.build();
            service.updateNotification(service.getStatusText());
            service.notifyItemChanged();
        }
        service.onMetadataFinished();
    }
}
