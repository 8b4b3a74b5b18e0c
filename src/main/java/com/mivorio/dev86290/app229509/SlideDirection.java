package com.mivorio.dev86290.app229509;

/**
 * Which way an animated banner slides out.
 */
public enum SlideDirection {
   UP,
   DOWN
}
