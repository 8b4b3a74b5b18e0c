/*
 * A single-value enum that chooses what opening a feed entry displays.
 */
package com.mivorio.dev86290.app229509;

/**
 * What opening a feed entry shows: SHOW_RSS_CONTENT shows the stored entry itself.
 */
enum ContentMode {
    SHOW_RSS_CONTENT
}
