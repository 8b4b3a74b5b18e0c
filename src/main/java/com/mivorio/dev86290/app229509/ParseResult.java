/*
 * Holds a parsed playlist's info, its track list and a validity flag.
 */
package com.mivorio.dev86290.app229509;

import java.util.List;

public final class ParseResult
{
  public PlaylistInfo info;
  public List tracks;
  public boolean valid;
}
