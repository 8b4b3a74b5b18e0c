package com.mivorio.dev86290.app229509;

/**
 * Callers may stop a player through this without knowing its concrete type.
 */
public interface PlaybackController {
   // flag indicating if the player is playing or not
   boolean isPlaying();

   // stop and release the player
   void stop();
}
