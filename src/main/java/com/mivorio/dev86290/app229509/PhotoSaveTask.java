/*
 * Downloads one image URL into memory in the background. It then either decodes the bytes and sets
 * them as the device wallpaper, or writes them to a file in the public pictures folder.
 * doInBackground returns a message for each outcome, and onPostExecute shows it as a long toast on
 * the main thread.
 */
package com.mivorio.dev86290.app229509;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches a photo off the main thread and sets it as wallpaper or saves it under the pictures
 * folder, then tells how it went.
 */
final class PhotoSaveTask extends AsyncTask<String, Void, String> {
    final Context context;
    final boolean wallpaper;

    PhotoSaveTask(final Context context, final boolean wallpaper) {
        this.context = context;
        this.wallpaper = wallpaper;
    }

    @Override
    protected String doInBackground(final String... urls) {
        // Only the first URL is used.
        String url = urls[0];
        File file = null;
        try {
            HttpURLConnection connection = FeedLoadTask.connect(url);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The whole body is held in memory before anything is decoded or written.
                byte[] data = bytes.toByteArray();

                if (wallpaper) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // decodeByteArray returns null for data it cannot decode. Throwing here sends
                    // that case to the error message.
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    WallpaperManager.getInstance(context).setBitmap(bitmap);
                    return context.getString(R.string.photo_wallpaper_set);
                }

                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The mkdirs result is not checked. If the folder is still missing, opening the
                // file throws FileNotFoundException, an IOException, and the error message
                // follows.
                folder.mkdirs();
                // The name is built from the URL and the content type; an existing file with that
                // name is overwritten.
                file = new File(folder, URLUtil.guessFileName(url, null, connection.getContentType()));
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                return context.getString(R.string.photo_download_saved, file.getAbsolutePath());
            } finally {
                // Runs before the catch below, after success and failure alike.
                connection.disconnect();
            }
        } catch (IOException e) {
            // no partial file stays behind
            if (file != null) {
                file.delete();
            }
            // The wording matches the chosen action: wallpaper or download.
            return context.getString(wallpaper ? R.string.photo_wallpaper_error : R.string.photo_download_error);
        }
    }

    @Override
    protected void onPostExecute(final String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
