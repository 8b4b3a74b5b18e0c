/*
 * Receives the single result of a file deletion once it has finished.
 */
package com.mivorio.dev86290.app229509;

/**
 * Told on the main thread whether FileDeleteTask deleted its file.
 */
public interface DeleteCallback {
    void onComplete(boolean success);
}
