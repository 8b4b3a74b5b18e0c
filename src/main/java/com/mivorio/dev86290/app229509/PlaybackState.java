package com.mivorio.dev86290.app229509;

/**
 * Preparing sits between Stopped and Playing while the stream buffers.
 */
enum PlaybackState
{
   Stopped,    // player is stopped and not prepared to play
   Preparing,  // player is in the process of buffering / preparing the stream
   Playing,    // player is playing
   Paused      // player is paused
}
