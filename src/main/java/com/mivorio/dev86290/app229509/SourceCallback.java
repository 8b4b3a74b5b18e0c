package com.mivorio.dev86290.app229509;

/**
 * Told the stream address a live source resolved to. Either may be null or empty: source is the
 * first address of the list, fallbackUrl the next one.
 */
interface SourceCallback {
    void onSourceResolved(String source, String fallbackUrl);
}
