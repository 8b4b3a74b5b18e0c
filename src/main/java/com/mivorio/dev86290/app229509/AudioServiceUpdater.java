/*
 * A Runnable that calls updateState on the given service each time it runs.
 */
package com.mivorio.dev86290.app229509;

/**
 * Updates the audio service.
 */
final class AudioServiceUpdater implements Runnable {
    final AudioService service;
    AudioServiceUpdater(final AudioService service) {
        this.service = service;
    }
    @Override
    public final void run() {service.updateState();}
}
