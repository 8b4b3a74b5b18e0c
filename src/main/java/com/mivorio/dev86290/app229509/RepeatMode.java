package com.mivorio.dev86290.app229509;

/**
 * Whether playback repeats nothing, the current track, or the whole playlist.
 */
public enum RepeatMode
{
  OFF,
  ONE_TRACK,
  ALL_TRACKS
}
