package com.mivorio.dev86290.app229509;

/**
 * Where an item's audio comes from. The track-type strings of the playlist resources are these
 * names.
 */
public enum SourceKind
{
  URI,       // remote file, can be downloaded
  STREAM,    // remote live stream
  FILE,      // local file
  RESOURCE   // raw resource or asset
}
