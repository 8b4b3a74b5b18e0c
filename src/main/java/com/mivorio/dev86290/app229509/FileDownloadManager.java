/*
 * Streams a URL into a temporary file next to the destination, checking the HTTP status and the
 * content type first. It reports throttled progress to the listener and renames the temporary file
 * to the destination only when the byte count matches. In the finally block, anything not marked
 * complete has its temporary file removed, whether the cause was an error or a cancel.
 */
package com.mivorio.dev86290.app229509;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches one URL into a file. The body goes to a ".part" file beside the target, renamed only
 * when complete, so a failed or cancelled transfer leaves no file at the target.
 */
final class FileDownloadManager {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final long PROGRESS_INTERVAL_MS = 250;

    private FileDownloadManager() {
    }

    /**
     * Returns normally when the file is complete or the listener was cancelled; throws with a
     * message for a bad status, an unacceptable Content-Type or a failed transfer.
     */
    static void download(String url, File dest, String accept, Collection unacceptable, DownloadProgressListener listener) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (accept != null && accept.length() > 0) connection.setRequestProperty("Accept", accept);

        // For a destination such as "/x/a.jpg", the body is written to "/x/a.jpg.part".
        File part = new File(dest.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            // Non-HTTP connections skip the status check.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                int status = http.getResponseCode();
                // Any 2xx status is accepted, while for example 404 throws "HTTP 404 Not Found".
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + (http.getResponseMessage() != null ? " " + http.getResponseMessage() : ""));
                }
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptable != null) {
                // Parameters are removed and the case is folded before comparing, so "Text/HTML;
                // charset=utf-8" is compared as "text/html".
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                for (Object type : unacceptable) {
                    if (type != null && mimeType.equals(type.toString().toLowerCase(Locale.US))) {
                        throw new IOException("Unacceptable content type " + mimeType);
                    }
                }
            }

            // getContentLength returns -1 when the length is unknown, and also when it exceeds int
            // range; in that case the size check after the loop is skipped.
            long total = connection.getContentLength();
            File folder = dest.getAbsoluteFile().getParentFile();
            // The result of mkdirs is not checked, so a folder that cannot be created surfaces
            // later as a failure to open the part file.
            if (folder != null) folder.mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(part);

            byte[] buffer = new byte[16 * 1024];
            long transferred = 0;
            // Starting one interval in the past makes the very first block report progress at
            // once.
            long reported = System.nanoTime() / 1000000 - PROGRESS_INTERVAL_MS;
            int count;
            // Cancellation is checked before every read; a cancelled loop exits with complete
            // still false, so the part file is deleted and the method returns without throwing.
            while (listener == null || !listener.cancelled) {
                count = in.read(buffer);
                if (count < 0) {
                    complete = true;
                    break;
                }
                out.write(buffer, 0, count);
                transferred += count;
                long now = System.nanoTime() / 1000000;
                if (listener != null && now - reported >= PROGRESS_INTERVAL_MS) {
                    reported = now;
                    listener.onProgress(transferred, total);
                }
            }
            // The output is closed before renaming so that all written bytes are flushed to the
            // part file first.
            out.close();
            out = null;
            if (complete) {
                // A short body fails the download, e.g. 1000 of 2048 bytes gives "Incomplete
                // download (1000 of 2048 bytes)".
                if (total >= 0 && transferred != total) {
                    complete = false;
                    throw new IOException("Incomplete download (" + transferred + " of " + total + " bytes)");
                }
                // This final report bypasses the throttle, so the listener always sees the
                // finished count.
                if (listener != null) listener.onProgress(transferred, total);
                if (!part.renameTo(dest)) {
                    // Resetting complete makes the finally block delete the part file after a
                    // failed rename.
                    complete = false;
                    throw new IOException("Unable to write file: '" + dest + "'");
                }
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
            // A failed or cancelled transfer leaves neither a part file nor a destination file.
            if (!complete) part.delete();
        }
    }
}
