/*
 * Contract for playlist parsers: parse turns a byte stream plus its url, title, content type,
 * source kind and charset into a ParseResult.
 */
package com.mivorio.dev86290.app229509;

import java.io.ByteArrayInputStream;
import java.util.List;

public abstract interface PlaylistLoader
{
  public abstract List getTracks();

  public abstract boolean isLoaded();

  public abstract ParseResult parse(ByteArrayInputStream stream, String url, String title, String contentType, SourceKind kind, String charset);

  public abstract void reset();
}
