/*
 * Deletes one or more files on a background thread and reports a single combined result on the
 * main thread.
 */
package com.mivorio.dev86290.app229509;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread, then tells its callback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Calling it with no paths reports false.
        boolean deleted = paths.length > 0;
        for (String path : paths) {
            // The compound &= still evaluates the right side after an earlier failure, so every
            // path is attempted, and the result is true only when all of them were deleted.
            deleted &= path != null && new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // The callback may be null, in which case the result is dropped.
        if (callback != null) callback.onComplete(deleted);
    }
}
