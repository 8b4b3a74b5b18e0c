/*
 * Runs playlist work on an IntentService worker thread. It loads a playlist from a file and checks
 * its age, builds an expanded playlist from string-array resources, or writes a playlist to a
 * private file, and reports each outcome by broadcast. A cancel intent is handled at once in
 * onStartCommand on the main thread: it sets the volatile cancelled flag and cancels the current
 * PlaylistFile or PlaylistExpander, which onHandleIntent checks after its long steps. Every step
 * goes through setState, which keeps the LoadState in a field and in shared preferences, so the
 * static isLoading, isExpanding and isSaving helpers can read progress from any context, and error
 * broadcasts carry that state's name as their status.
 */
package com.mivorio.dev86290.app229509;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3384_PlaylistManager extends IntentService {

    /**
     * Request actions. Only LOAD, EXPAND and SAVE do work in onHandleIntent; CANCEL takes effect
     * in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.action.CANCEL";

    /**
     * Result actions. Every broadcast this class sends adds CATEGORY_DEFAULT.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_MANAGER_ERROR = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used in both directions: EXTRA_FILENAME and EXTRA_PLAYLIST are read from requests
     * and also put on result broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev86290.app229509.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app229509.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev86290.app229509.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app229509.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app229509.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app229509.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app229509.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCS_RES_ID = "com.mivorio.dev86290.app229509.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app229509.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app229509.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // default maximum age of a loaded playlist: 24 hours
    private static final long PLAYLIST_MAX_AGE = DateUtils.DAY_IN_MILLIS;

    /**
     * The same preference file name is read by the static getState, so the service and outside
     * callers share one stored status.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes it in setState while onDestroy reads it on the
     * main thread.
     */
    private volatile LoadState loadState = LoadState.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset in this instance. Any LOAD or EXPAND that runs
     * afterwards is reported as cancelled; SAVE does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Holds the current load or save task, replaced on each call, so that onStartCommand and
     * onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;

    public Podcast3384_PlaylistManager() {
        super("Podcast3384_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file task is marked cancelled only when no save is under way, so a save in progress
        // keeps its state.
        if (loadState != LoadState.SAVING && playlistFile != null
                && (playlistFile.state == TaskState.PENDING
                || playlistFile.state == TaskState.RUNNING)) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action;

        String filePath;
        Playlist playlist = null;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setState(LoadState.LOADING);
                filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day; zero or a negative value turns off the age check in
                // loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE);
                // A null or empty name skips loading and reports ERROR_LOADING. With a null name
                // the error broadcast has no filename extra.
                if (filePath != null && !"".equals(filePath)) {
                    playlist = loadPlaylist(filePath, maxAge);
                    // Cancellation is checked only after loadPlaylist returns, and any of the
                    // three signals gives CANCELLED_LOADING even if a playlist was read. The
                    // expander may be left over from an earlier EXPAND in this instance.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent doneIntent = new Intent();
                                doneIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                doneIntent.putExtra(EXTRA_PLAYLIST, playlist);
                                doneIntent.putExtra(EXTRA_FILENAME, filePath);
                                sendBroadcast(doneIntent);
                            }
                        } else {
                            // The status is whatever loadPlaylist left, such as STALE, NOT_FOUND
                            // or ERROR_LOADING. It stays LOADING if the file ended in
                            // TaskState.ERROR without throwing.
                            final Intent doneIntent = new Intent();
                            doneIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            doneIntent.putExtra(EXTRA_STATUS, loadState.name());
                            doneIntent.putExtra(EXTRA_FILENAME, filePath);
                            sendBroadcast(doneIntent);
                        }
                    } else {
                        setState(LoadState.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    }
                } else {
                    setState(LoadState.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setState(LoadState.EXPANDING);
                String playlistId;
                // A missing playlist extra reports ERROR_EXPANDING with neither a filename nor a
                // playlist id.
                Playlist plst = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (plst != null) {
                    playlistId = plst.getId();
                    // The ids default to 0. All four must name string-array resources, because
                    // getStringArray throws Resources.NotFoundException for an unknown id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
                    int tracksResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filePath = intent.getStringExtra(EXTRA_FILENAME);
                    // With the flag set, an empty name disables saving, but a null name still
                    // gives true: savePlaylist then reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    boolean save = !"".equals(filePath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // When the service is already cancelled, the build is skipped and the check
                    // below reports CANCELLED_EXPANDING.
                    if (cancelled) {
                        // reported once below as CANCELLED_EXPANDING
                    } else {

                        if (plst != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before building, so a cancel intent arriving
                                // during build can reach it.
                                expander = new PlaylistExpander(plst.getId(),
                                        plst.getName());
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descs = res.getStringArray(descsResId);
                                    String[] tracks = res.getStringArray(tracksResId);
                                    // The builder copies source, title, description and tags from
                                    // the incoming playlist and takes the parallel resource
                                    // arrays; build() gives the expanded playlist.
                                    playlist = expander.setSource(plst.getSource())
                                            .withTitle(plst.getTitle())
                                            .withDescription(plst.getDescription())
                                            .withTags(plst.getTags())
                                            .withResources(
                                                    files,
                                                    titles,
                                                    descs,
                                                    tracks
                                            )
                                            .build();
                                }
                            }
                        }
                    }

                    // Cancellation takes priority over a built result: a cancel during build
                    // discards the playlist, and nothing is broadcast as expanded or saved.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setState(LoadState.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is broadcast before the save starts, so receivers see the
                        // expanded playlist first. savePlaylist then moves the state on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setState(LoadState.EXPANDED);
                        if (playlist != null) {
                            final Intent doneIntent = new Intent();
                            doneIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            doneIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(doneIntent);
                        }
                        if (save) {
                            savePlaylist(playlist, filePath);
                        }
                    } else {
                        setState(LoadState.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setState(LoadState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE ignores the cancelled flag, and savePlaylist does all the checks on the
                // playlist and name.
                setState(LoadState.SAVING);
                playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                filePath = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches running work at
     * once. The cancel intent is still passed to super, which queues it, and onHandleIntent does
     * nothing with it; stopSelf() asks the service to stop without naming a start id.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A fresh PlaylistFile is stored in the field before loading so a cancel can mark it. Returns
     * null when cancelled, on error, or when the file is stale.
     */
    private Playlist loadPlaylist(String filePath, long maxAge) {
        Playlist playlist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                long age = 0;
                // Captured before the load, so age is measured from when loading began. For
                // example, with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age
                // exceeds maxAge and the file is reported STALE.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filePath);
                if (!playlistFile.isCancelled() && playlistFile.state != TaskState.ERROR) {
                    age = now - playlistFile.timestamp;
                    // A timestamp later than now gives a negative age, which counts as STALE
                    // unless the age check is turned off.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = new Playlist(playlistFile, this);
                        setState(LoadState.FRESH);
                    } else {
                        setState(LoadState.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setState(LoadState.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setState(LoadState.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filePath) {
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            setState(LoadState.SAVING);
            // The file task is built from the playlist and stored in the field so onDestroy can
            // see that a save is running.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    final PlaylistFile file = playlistFile;
                    file.state = TaskState.RUNNING;
                    DataOutputStream out = null;
                    try {
                        // openFileOutput with MODE_PRIVATE creates or truncates the named file in
                        // the app's private files directory.
                        out = new DataOutputStream(new BufferedOutputStream(
                                openFileOutput(filePath, Context.MODE_PRIVATE)));
                        file.write(out);
                        file.state = TaskState.DONE;
                    } catch (IOException e) {
                        // Marks the task failed and rethrows, so the outer catch sends the
                        // ERROR_SAVING broadcast.
                        file.state = TaskState.ERROR;
                        throw e;
                    } finally {
                        if (out != null) {
                            try {
                                // The nested finally closes the stream even if flush throws. An
                                // exception from either call reaches the outer catch as a save
                                // error.
                                out.flush();
                            } finally {
                                out.close();
                            }
                        }
                    }
                    // SAVED is set and broadcast only after the stream has been flushed and closed
                    // without error.
                    setState(LoadState.SAVED);
                    Intent saveIntent = new Intent();
                    saveIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra(EXTRA_FILENAME, filePath);
                    sendBroadcast(saveIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setState(LoadState.ERROR_SAVING);
                    broadcastError(filePath, null);
                }
            }
        } else {
            // A null playlist or a null or empty name reports ERROR_SAVING, with whatever name was
            // given.
            setState(LoadState.ERROR_SAVING);
            broadcastError(filePath, null);
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so a getState call made later from
     * another context reads this value.
     */
    private void setState(LoadState state) {
        loadState = state;
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES,
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor stateEditor = settings.edit();
            if (stateEditor != null) {
                stateEditor.putString(PLAYLIST_MANAGER_PREFS_STATUS, state.name());
                stateEditor.commit();
            }
        }
    }

    /**
     * The status extra comes from the current loadState, so callers call setState before this.
     * Null arguments simply leave their extras out.
     */
    private void broadcastError(final String filePath, final String playlistId) {
        final Intent doneIntent = new Intent();
        doneIntent.setAction(ACTION_BROADCAST_PLAYLIST_MANAGER_ERROR);
        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
        doneIntent.putExtra(EXTRA_STATUS, loadState.name());
        if (filePath != null) {
            doneIntent.putExtra(EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(doneIntent);
    }

    /**
     * These helpers read the persisted state, not a running instance, so they work from any
     * ContextWrapper without binding to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getState(context) == LoadState.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        final LoadState state = getState(context);
        // Also reports true while expanding. isSaving below does the same.
        return (state == LoadState.LOADING || state == LoadState.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        final LoadState state = getState(context);
        return (state == LoadState.SAVING || state == LoadState.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored name that matches no LoadState
     * constant makes valueOf throw IllegalArgumentException.
     */
    private static LoadState getState(ContextWrapper context) {
        LoadState state = LoadState.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES,
                Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PLAYLIST_MANAGER_PREFS_STATUS)) {
            String stateName = settings.getString(PLAYLIST_MANAGER_PREFS_STATUS, LoadState.UNKNOWN.name());
            state = LoadState.valueOf(stateName);
        }
        return state;
    }

}
