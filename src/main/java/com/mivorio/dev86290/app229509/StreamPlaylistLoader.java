/*
 * Parses playlist bytes into an ordered list of stream addresses kept in one reused list. parse
 * always calls reset first, then decodes the bytes with the given charset or ISO-8859-1. Lines are
 * read as .m3u until a [playlist] header switches to .pls rules for the rest of the stream. The
 * returned result shares the loader's own list, so a later parse or reset also changes a result
 * already handed out.
 */
package com.mivorio.dev86290.app229509;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the stream addresses of a .pls or .m3u list, in their order: the FileN= entries of a
 * [playlist], else every line of an .m3u that is not a comment.
 */
final class StreamPlaylistLoader implements PlaylistLoader {
    private final List tracks = new ArrayList();
    private boolean loaded;

    @Override
    public List getTracks() {
        return tracks;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public ParseResult parse(ByteArrayInputStream stream, String url, String title, String contentType,
            SourceKind kind, String charset) {
        reset();
        ParseResult result = new ParseResult();
        result.info = new PlaylistInfo();
        result.tracks = tracks;
        try {
            // An unknown charset name makes this reader throw UnsupportedEncodingException, which
            // the catch below turns into an empty, invalid result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                    charset != null && charset.length() > 0 ? charset : "ISO-8859-1"));
            boolean pls = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String lower = line.toLowerCase(Locale.US);
                if (lower.equals("[playlist]")) {
                    pls = true;
                } else if (pls) {
                    int equals = line.indexOf('=');
                    if (lower.startsWith("file") && equals > 0) {
                        tracks.add(line.substring(equals + 1).trim());
                    }
                } else if (!line.startsWith("#")) {
                    tracks.add(line);
                }
            }
            // Set only after the whole stream was read; on a read or charset failure it keeps the
            // false that reset gave it.
            loaded = true;
        } catch (UnsupportedEncodingException e) {
            tracks.clear();
        } catch (IOException e) {
            tracks.clear();
        }
        // An empty or failed list makes the result invalid even when loaded is true.
        result.valid = !tracks.isEmpty();
        return result;
    }

    @Override
    public void reset() {
        tracks.clear();
        loaded = false;
    }
}
