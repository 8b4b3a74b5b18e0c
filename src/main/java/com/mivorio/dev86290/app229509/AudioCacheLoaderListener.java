/*
 * Forwards each cache state change to the service reached through the receiver. It always
 * broadcasts the status first, then calls the service's listener if one is set.
 */
package com.mivorio.dev86290.app229509;

final class AudioCacheLoaderListener implements CacheListener {

    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;

    }

    @Override
    public final void onStateChanged(final String uri, final CacheState state) {
        receiver.service.broadcastStatus(uri, state);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(uri, state);
        }
    }
}
