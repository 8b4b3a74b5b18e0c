/*
 * Chooses between playing a remote file directly and downloading it first.
 */
package com.mivorio.dev86290.app229509;

/**
 * STREAM plays a remote file at once; DOWNLOAD downloads it first, then plays it.
 */
public enum PlayMode
{
  STREAM,
  DOWNLOAD
}
