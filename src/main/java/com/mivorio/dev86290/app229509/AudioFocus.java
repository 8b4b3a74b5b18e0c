package com.mivorio.dev86290.app229509;

/**
 * Focus levels, ordered from no focus at all to full focus.
 */
enum AudioFocus {
   NoFocusNoDuck,    // we don't have audio focus, and can't duck
   NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
   Focused           // we have full audio focus
}
