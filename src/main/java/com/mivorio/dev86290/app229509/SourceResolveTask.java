package com.mivorio.dev86290.app229509;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Finds the address a live stream plays from, off the main thread. A .pls or .m3u answer (by its
 * content type or its name) is read with the PlaylistLoader: its first entry is the source and the
 * next one the fallback. An audio answer is the stream itself. Anything else, or no answer, gives
 * no source.
 */
final class SourceResolveTask extends AsyncTask implements CancellableTask {
    // a list is a few lines; more than this is not a list
    private static final int MAX_LIST_BYTES = 64 * 1024;

    private SourceCallback listener;
    private final PlaylistLoader loader;

    SourceResolveTask(SourceCallback listener, PlaylistLoader loader) {
        this.listener = listener;
        this.loader = loader;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        String url = (String) urls[0];
        String[] resolved = new String[2];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return resolved;
            }
            String type = connection.getContentType();
            type = type != null ? type.toLowerCase(Locale.US) : "";
            String path = new URL(url).getPath().toLowerCase(Locale.US);
            boolean list = type.contains("scpls") || type.contains("mpegurl") || path.endsWith(".pls")
                    || path.endsWith(".m3u") || path.endsWith(".m3u8");
            if (list) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while (out.size() < MAX_LIST_BYTES && (count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                ParseResult result = loader.parse(new ByteArrayInputStream(out.toByteArray()), url, null,
                        type, SourceKind.STREAM, null);
                List tracks = result.tracks;
                if (result.valid) {
                    resolved[0] = (String) tracks.get(0);
                    resolved[1] = tracks.size() > 1 ? (String) tracks.get(1) : null;
                }
            } else if (type.startsWith("audio/") || type.startsWith("application/ogg")) {
                resolved[0] = url;
            }
        } catch (IOException e) {
            // no source
        } catch (RuntimeException e) {
            // no source
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resolved;
    }

    @Override
    protected final void onPostExecute(Object o) {
        String[] resolved = (String[]) o;
        if (!isCancelled() && listener != null) {
            listener.onSourceResolved(resolved[0], resolved[1]);
        }
    }
}
