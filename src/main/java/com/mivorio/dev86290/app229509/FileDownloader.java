package com.mivorio.dev86290.app229509;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A service that downloads a file and raises a broadcast event when it is completed.
 */

public class FileDownloader extends IntentService {
    /**
     * Read and written from both the main thread (onStartCommand, onDestroy) and the IntentService
     * worker thread (onHandleIntent), hence volatile.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    DownloadProgressListener downloadListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Downloads a file.
     *
     * @param fromUri    The remote url to download.
     * @param toFilePath The full path and file to save download to. Can be a directory, but not multiple files.
     * @param acceptContentTypes The accept header value for the download.
     * @param notAcceptableErrorContentTypes Content types that are not acceptable for the download.
     * @param overwrite  If true, then file will be overwritten if it already exists. Else it will not be re-downloaded.
     * @return The file object for the downloaded file if one can be determined, or null.
     */
    private File downloadFile(String fromUri, String toFilePath, String acceptContentTypes, Collection notAcceptableErrorContentTypes, boolean overwrite) {
        // Null inputs give null, which the caller treats as "nothing downloaded".
        if (fromUri == null || toFilePath == null) {
            //fromUri or toPath is null
            return null;
        }

        File file = new File(toFilePath);
        // A directory target gets a file name guessed from the URL; a guess of null aborts with an
        // exception instead of a null return.
        if (file.isDirectory()) {
            // guess the file name and append it to the path.
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException("Could not determine filename.");
            }

            file = new File(file, filename);
        }

        // An existing file is returned without a DOWNLOADING broadcast, so the caller still
        // reports it as DOWNLOADED.
        if (!overwrite && file.exists()) {
            // if we are asked not to overwrite and the file already exists, then simply return the file.
            return file;
        }

        // Hold a wifi lock to keep the wifi radio awake during the download.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if(wifiLock != null){
                // With reference counting off, the single release below fully undoes the acquire.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // If the lock cannot be taken, the download still goes ahead without it.
                    e.printStackTrace();
                }
            }

            String filePath = file.getAbsolutePath();

            // raise the downloading event
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
            intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", filePath);
            sendBroadcast(intent);

            // the listener receives the progress and can be flagged to cancel the download.
            downloadListener = new DownloadProgressListener(this, fromUri);
            FileDownloadManager.download(fromUri, file, acceptContentTypes, notAcceptableErrorContentTypes, downloadListener);

            // The file is returned even if the listener was cancelled mid-download; onHandleIntent
            // checks the cancelled flag before reporting success.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
        } finally {
            // Release the wifi lock.
            if(wifiLock != null && wifiLock.isHeld()){
                wifiLock.release();
            }
        }
        return null;
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String message){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE", message);

        sendBroadcast(intent);
    }

    final void broadcastProgress(String fromUri, long transferred, long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.PROGRESS_BYTES", transferred);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a running download stop and makes onHandleIntent report
        // CANCELLED instead of DOWNLOADED.
        cancelled = true;
        if (downloadListener != null) {
            downloadListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.TO_PATH");
        String acceptMimeTypes = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app229509.extra.UNACCEPTABLE_MIME_TYPES");

        // Overwrite defaults to true when the extra is absent.
        boolean overWrite = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            // fromUri may be null in this ERROR broadcast.
            broadcastError(fromUri, "Invalid Parameters");
            return;
        }

        File file = downloadFile(fromUri, toPath, acceptMimeTypes, unacceptableMimeTypes, overWrite);

        // If the download was cancelled, don't post a result.
        if (cancelled) {
            broadcastCancelled(fromUri);
            return;
        }

        if (file != null) {
            // complete, now broadcast the downloaded event.
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);
            String filePath = file.getAbsolutePath();

            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADED");
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadedIntent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
            downloadedIntent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", filePath);
            downloadedIntent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", autoPlay);

            sendBroadcast(downloadedIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev86290.app229509.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
                // A missing uri cancels whatever is running; an empty uri never matches and
                // cancels nothing.
                if (uri == null || (uri.length() > 0 && uri.equals(fromUri))) {
                    // Only cancel if the uri isn't specified or is specified and
                    // the uri corresponds to the one currently being downloaded.
                    cancelled = true;
                    // Also notify the listener, if active, to stop the download.
                    if (downloadListener != null) {
                        downloadListener.cancelled = true;
                    }
                    // Broadcast the cancellation event.
                    broadcastCancelled(fromUri);
                    // Stop the service.
                    stopSelf();
                }
                return START_NOT_STICKY;
            }
        }

        // Downloads go to the base class, which queues them for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
