package com.mivorio.dev86290.app229509;

/**
 * The type of whatever owns a MediaInfo.
 */
interface MediaInfoOwner {
}
