/*
 * Applies a resolved stream address to the service's current item and starts playback. On failure
 * it switches to the fallback address and backs off. Either way, the resolve task is cleared and
 * onResolveFinished is called. Another resolve is scheduled first while resolveCount stays under
 * the maximum for the connection speed.
 */
package com.mivorio.dev86290.app229509;

final class SourceResolveListener implements SourceCallback {
    final AudioService service;
    SourceResolveListener(final AudioService service) {
        this.service = service;
    }

    @Override
    public void onSourceResolved(final String source, final String fallbackUrl) {
        // The success delay starts at 10 seconds and takes the connection's resolve delay only
        // when that is at least 10 seconds. For example, a resolve delay of 5000 ms still gives
        // 10000 ms.
        long dataDelay = 10000L;
        boolean fastConnection = NetworkState.isFastConnection(service);
        long resolveDelay = fastConnection ? AudioService.RESOLVE_DELAY_FAST
                : AudioService.RESOLVE_DELAY_SLOW;
        if (resolveDelay >= 10000L) {
            dataDelay = resolveDelay;
        }
        // An empty string, or "unspecified" in any letter case, counts as no source.
        if (source != null && 
                !"".equals(source) &&
                !"unspecified".equalsIgnoreCase(source)) {
            // The item is rebuilt only when the URI differs, which avoids an extra notification
            // update for the same address.
            if (service.currentItem == null || !source.equals(service.currentItem.getUri())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = source;
                service.currentItem = builder.build();
                service.updateNotification(service.getStatusText());
                service.notifyItemChanged();
            }
            service.playCurrentItem();
        } else {
            if (fallbackUrl != null && 
                    !"".equals(fallbackUrl) &&
                    !"unspecified".equalsIgnoreCase(fallbackUrl) &&
                    (service.currentItem == null ||
                    !fallbackUrl.equals(service.currentItem.getUri()))) {
                AudioItemBuilder builder = new AudioItemBuilder(
                        service.currentItem);
                builder.url = fallbackUrl;
                service.currentItem = builder.build();
                service.updateNotification(service.getStatusText());
                service.notifyItemChanged();
            }
            // Only failures count toward the resolve limit; a success leaves resolveCount
            // unchanged.
            service.resolveCount++;
            dataDelay = fastConnection ? AudioService.RETRY_DELAY_FAST
                    : AudioService.RETRY_DELAY_SLOW;
            // The retry delay is capped at one minute. For example, a retry delay of 90000 ms
            // becomes 60000 ms.
            if (dataDelay > 60000L) {
                dataDelay = 60000L;
            }
        }
        service.clearResolveTask();
        int maxResolves = fastConnection ? AudioService.MAX_RESOLVES_FAST
                : AudioService.MAX_RESOLVES_SLOW;
        // A success also schedules another resolve, using the success delay computed above.
        if (service.resolveCount < maxResolves) {
            service.scheduleResolve(service.currentItem.getId(), dataDelay);
        }
        service.onResolveFinished();
    }
}
