package com.mivorio.dev86290.app229509;

/**
 * What a PlaylistLoader reads about a playlist besides its tracks.
 */
public final class PlaylistInfo
{
}
