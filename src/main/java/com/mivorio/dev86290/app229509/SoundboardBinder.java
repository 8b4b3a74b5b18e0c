package com.mivorio.dev86290.app229509;

/**
 * The binder SoundboardService hands its clients.
 */
final class SoundboardBinder extends CacheBinder {
    SoundboardBinder(SoundboardService service) {
        super(service);
    }
}
