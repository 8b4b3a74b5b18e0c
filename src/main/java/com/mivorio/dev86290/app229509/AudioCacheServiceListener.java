/*
 * Relays cache state changes to the owning service. Each change is broadcast first, then passed to
 * the service's listener if one is set.
 */
package com.mivorio.dev86290.app229509;

final class AudioCacheServiceListener implements CacheListener {

    final AudioCacheService service;

    AudioCacheServiceListener(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(final String uri, final CacheState state) {
        service.broadcastStatus(uri, state);
        if (service.listener != null) {
            service.listener.onStateChanged(uri, state);
        }
    }
}
