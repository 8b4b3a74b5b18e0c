/*
 * Enum of abilities a player checks against its current source.
 */
package com.mivorio.dev86290.app229509;

/**
 * Things a player may or may not be able to do with its current source.
 */
enum PlayerAction {
    SEEK_TO    // move to a position; not possible in a live stream
}
