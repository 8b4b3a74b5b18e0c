/*
 * Handles stream info results for the service. A non-empty song title renames the current item
 * when the title has changed, then schedules the next poll. A missing or empty title re-resolves
 * the stream source instead.
 */
package com.mivorio.dev86290.app229509;

/**
 * Callback for changing the song.
 */
final class SongChangeListener implements SongCallback {
    final AudioService service;
    SongChangeListener(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(final StreamInfo info) {
        // The finished task is cleared first, before any new poll is scheduled or the source is
        // resolved again.
        service.clearStreamInfoTask();
        String songTitle = null;
        if (info != null && info != StreamInfo.empty()) {
            songTitle = info.getSongTitle();
        }
        if (songTitle != null && !"".equals(songTitle)) {
            // The item is rebuilt only when the title differs from its name, which avoids a
            // repeated notification.
            if (service.currentItem == null || !songTitle.equals(service.currentItem.getTitle())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.name = songTitle;
                service.currentItem = builder.build();
                service.updateNotification(service.getStatusText());
                service.notifyItemChanged();
            }
            // The poll delay is chosen from the connection speed at the time of each result, so it
            // can change between polls.
            long pollDelay = (NetworkState.isFastConnection(service)) ? AudioService.STREAM_INFO_DELAY_FAST
                    : AudioService.STREAM_INFO_DELAY_SLOW;
            service.scheduleStreamInfo(service.currentItem.getId(), pollDelay);
        } else {
            // resolve the source again.
            if (service.streamSource != null) {
                // Re-resolving goes back to the source URL instead of scheduling another poll. If
                // streamSource is null, nothing further happens.
                service.resolveSource(service.streamSource.getSourceUrl());
            }
        }
    }
}
