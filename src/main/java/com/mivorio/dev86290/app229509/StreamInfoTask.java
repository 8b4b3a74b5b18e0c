package com.mivorio.dev86290.app229509;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the stats of the Shoutcast server a stream URL points at, from its /7.html page, off the
 * main thread, and tells the callback.
 */
final class StreamInfoTask extends AsyncTask implements CancellableTask {

    private SongCallback listener;

    StreamInfoTask(SongCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL((String) urls[0]);
            connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            // the server answers a browser with the stats page and anything else with the stream
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamInfo.empty();
            }
            InputStream in = connection.getInputStream();
            try {
                // the page is one short line
                byte[] buffer = new byte[4096];
                int length = 0;
                int count;
                while (length < buffer.length && (count = in.read(buffer, length, buffer.length - length)) > 0) {
                    length += count;
                }
                return parse(new String(buffer, 0, length, "ISO-8859-1"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return StreamInfo.empty();
        } catch (RuntimeException e) {
            return StreamInfo.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(Object o) {
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo((StreamInfo) o);
        }
    }

    /**
     * Reads "<html><body>1,1,5,100,1,128,Artist - Song</body></html>": the tags are dropped, the
     * first six values are numbers, and the song title is the rest (it may hold commas). Anything
     * else gives the empty info.
     */
    static StreamInfo parse(String page) {
        String text = page.replaceAll("<[^>]*>", "").trim();
        String[] values = text.split(",", 7);
        if (values.length < 7) {
            return StreamInfo.empty();
        }
        try {
            return new StreamInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
        } catch (NumberFormatException e) {
            return StreamInfo.empty();
        }
    }
}
