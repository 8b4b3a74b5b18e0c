/*
 * Lists one podcast's episodes and lets the user open one, read its track info, or follow the
 * shared player's progress. onStart binds the audio and cache services, registers three receivers
 * and asks the playlist manager service to load the saved playlist; PlaylistReceiver turns the
 * answer into setPlaylist or an expand request. setPlaylist shares one playlist instance with the
 * player when they match, then refreshCacheStates moves the player bar and checks cached files on
 * a worker. Track info is read by a background task behind a cancelable wait dialog and shown in a
 * dialog that survives recreation. onStop undoes every binding and registration and resets the
 * flags that onStart tests.
 */
package com.mivorio.dev86290.app229509;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The launcher: the podcast's episodes with their cache states. The playlist comes from
 * Podcast3384_PlaylistManager (the saved file, else expanded from the podcast's string arrays and
 * saved); a tap opens the episode screen. While the player is on this playlist and playing or
 * paused, the player bar at the bottom shows its position.
 */
public class Podcast3384 extends SherlockListActivity {
    /**
     * Every request to the playlist manager names this file, so the load on start and the save
     * after expanding use the same file.
     */
    private static final String PLAYLIST_FILE = "Podcast3384_playlist.dat";
    /**
     * Ends in a dot because request actions and answer broadcasts are formed by appending suffixes
     * such as action.LOAD or broadcast.PLAYLIST_LOADED.
     */
    private static final String ACTION_PLAYLIST = "com.mivorio.dev86290.app229509.Podcast3384.PlaylistManager.";
    /**
     * Extra keys are built from this prefix, not from ACTION_PLAYLIST; the two prefixes differ.
     */
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app229509.PlaylistManager.extra.";
    private static final int MENU_TRACK_INFO = 1;

    /**
     * Stays -1 when NavigationHelper finds no entry for this activity, and the action bar
     * navigation is then left unset.
     */
    int activityIndex = -1;
    Playlist playlist;
    private PodcastListAdapter adapter;
    /**
     * Set once LOAD is sent so a later onStart does not send it again; onStop does not reset it.
     */
    private boolean playlistRequested;

    // Audio service
    AudioService audioService;
    boolean playerBound;
    /**
     * Marks a bind already sent, so onStart does not bind a second time before a connection is
     * reported.
     */
    private boolean bindRequested;
    private final ServiceConnection audioConnection = new PlayerServiceConnection(this);

    // Audio cache service
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBindRequested;
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * At most one reconciliation exists; refreshCacheStates and onStop cancel it before anything
     * new starts.
     */
    private CacheRefreshTask cacheRefreshTask;

    private BroadcastReceiver playlistReceiver;
    private BroadcastReceiver audioReceiver;
    private BroadcastReceiver cacheReceiver;

    // Player bar
    private SlidingPanel playerPanel;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * The blink state BlinkRunnable applies next: true shows the time, false hides it.
     */
    boolean showTimeNext;
    Runnable updateRunnable = new ProgressUpdater(this);
    private final RepeatingTask blinkTicker = new RepeatingTask(new BlinkRunnable(this));

    // Track info
    final Handler handler = new Handler();
    /**
     * At most one track info read runs; showTrackInfo and onDestroy cancel it before another
     * starts or the activity goes.
     */
    CancellableTask trackInfoTask;
    /**
     * Opened in showTrackInfo for a resource item and owned here until releaseTrackInfoResources
     * closes it.
     */
    private AssetFileDescriptor trackInfoDescriptor;
    String trackInfoTitle = "";
    String trackInfoArtist = "";
    String trackInfoAlbum = "";
    String trackInfoYear = "";
    String trackInfoShoutcast = "";
    String trackInfoDescription = "";
    /**
     * Built by prepareTrackInfoText, shown by dialog 2, and carried across recreation through the
     * saved state.
     */
    private String trackInfoText = "";
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private ScrollView trackInfoScroll;

    /**
     * Given to the audio service as its client tag whenever this screen hands it a playlist or
     * adopts the player's.
     */
    static String getServiceTag() {
        return "Podcast3384";
    }

    static String getDebugTag() {
        return "Podcast3384";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_list_podcast3384);
        Analytics.initialize(this);
        playerPanel = (SlidingPanel) findViewById(R.id.player_panel);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTimeView = (TextView) findViewById(R.id.time_current);

        activityIndex = NavigationHelper.indexOfCurrentActivity(this);
        ActionBar ab = getSupportActionBar();
        // Navigation setup needs both an action bar and a known index.
        if (ab != null && activityIndex >= 0) {
            NavigationHelper.configureHomeButton(ab, false);
            NavigationHelper.setBarTitle(ab, NavigationHelper.getActivityTitle(this, activityIndex));
            NavigationHelper.setupActivitySpinner(ab, activityIndex);
            NavigationHelper.selectNavigationItem(ab, activityIndex);
        }

        adapter = new PodcastListAdapter(this);
        setListAdapter(adapter);
        registerForContextMenu(getListView());

        // An info dialog open at the last save is shown again by the activity, from these fields.
        if (savedInstanceState != null && savedInstanceState.getBoolean("TrackInfo")) {
            showingTrackInfo = true;
            trackInfoText = savedInstanceState.getString("TrackInfoText");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
        }
        ActivityTracker.create(this);
        // Hardware volume keys then change the media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Binds both services, registers the receivers and asks for the playlist once. Each step is
     * guarded, so a repeated onStart without onStop does nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.start();
        // Both the bound flag and the pending request must be clear before a bind is sent.
        if (!playerBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev86290.app229509.audio.action.START");
            intent.setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.START");
            intent.setPackage(getPackageName());
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // A receiver field is null exactly while unregistered, which is how onStart knows whether
        // to register it.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_PLAYLIST + "broadcast.PLAYLIST_LOADED");
            filter.addAction(ACTION_PLAYLIST + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(ACTION_PLAYLIST + "broadcast.PLAYLIST_EXPANDED");
            filter.addAction(ACTION_PLAYLIST + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistReceiver();
            registerReceiver(playlistReceiver, filter);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app229509.broadcast.TRACK_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioReceiver();
            registerReceiver(audioReceiver, filter);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new CacheReceiver();
            registerReceiver(cacheReceiver, filter);
        }
        // The saved playlist is asked for first; the answer comes as a broadcast.
        if (playlist == null && !playlistRequested) {
            playlistRequested = true;
            startPlaylistManager(playlistIntent("action.LOAD"));
        }
        // Runs on every start so the bar and rows catch up with changes made while the screen was
        // stopped; with no playlist or cache service yet, only the bar is updated.
        refreshCacheStates();
        Analytics.trackPageView(this, "Podcast");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.suspend();
        ActivityTracker.pause();
    }

    /**
     * Saves the cache, unbinds, unregisters and stops the player bar's updates; the flags are
     * reset so the next onStart binds and registers again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stopped before the cache service reference is dropped below, because the task's worker
        // reads it through isCachedFilePresent.
        cancelCacheRefresh();
        if (cacheService != null) {
            // Saved while the service is still bound; the reference is cleared a few steps later.
            cacheService.saveCache("Podcast3384_cache.dat");
        }
        if (playerBound) {
            unbindService(audioConnection);
            playerBound = false;
        }
        // Reset even if no connection was ever reported, so the next onStart sends a fresh bind.
        bindRequested = false;
        audioService = null;
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        cacheBindRequested = false;
        cacheService = null;
        // The adapter must stop asking a service this screen no longer holds.
        adapter.setCacheService(null);
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Ends the per-second updates and the blinking, which would otherwise keep posting while
        // the screen is hidden.
        stopPlayerBar();
        ActivityTracker.stop();
        Analytics.stopSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A read still running is cancelled so it reports to no destroyed activity; the descriptor
        // it read from is then closed.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            clearTrackInfoTask();
        }
        releaseTrackInfoResources();
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.handleBack(this);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            // The live offset is taken from the dialog's view when it exists, so a recreated
            // dialog reopens the text where the user left it.
            if (trackInfoScroll != null) {
                trackInfoScrollY = trackInfoScroll.getScrollY();
            }
            outState.putString("TrackInfoText", trackInfoText);
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }

    /**
     * Opens the episode screen on the tapped item.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap before any playlist arrived, or on a position without an item, opens nothing.
        if (playlist != null && playlist.hasItem(position)) {
            Intent intent = new Intent(this, Podcast3384_Episode.class);
            // The whole playlist travels with the index, so the episode screen works on the same
            // tracks shown here.
            intent.putExtra("PLAYLIST", playlist);
            intent.putExtra("TRACK_INDEX", position);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_TRACK_INFO, 0, R.string.track_info_menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == MENU_TRACK_INFO) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The long-pressed row's position is used directly as the playlist index.
            showTrackInfo(info.position);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        NavigationHelper.inflateOptionsMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        }
        // Items NavigationHelper does not handle fall back to the default handling.
        return NavigationHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * 0 about, 2 track info (DialogClickListener and CancelListener clear showingTrackInfo), 3 the
     * cancelable wait while the track info is read (CancelTaskListener stops the task).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                View view = View.inflate(this, R.layout.track_info_dialog, null);
                // Kept so onPrepareDialog and onSaveInstanceState can reach this dialog's text and
                // scroll offset.
                trackInfoScroll = (ScrollView) view.findViewById(R.id.track_info_scroll);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_title)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .create();
                dialog.setOnCancelListener(new CancelListener(this));
                break;
            case 3:
                ProgressDialog wait = new ProgressDialog(this);
                wait.setMessage(getString(R.string.track_info_wait));
                wait.setIndeterminate(true);
                // Back dismisses the wait, and CancelTaskListener then stops the read.
                wait.setCancelable(true);
                wait.setOnCancelListener(new CancelTaskListener(this));
                dialog = wait;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AboutDialogHelper.updateAnalyticsNotice(dialog);
                break;
            case 2:
                // Null while dialog 2 has never been built; the text is then set the next time it
                // is prepared.
                if (trackInfoScroll != null) {
                    ((TextView) trackInfoScroll.findViewById(R.id.track_info_text)).setText(trackInfoText);
                    // Posted so it runs after the new text has been handled rather than at once.
                    trackInfoScroll.post(new ScrollRunnable(this, trackInfoScroll));
                }
                break;
        }
    }

    /**
     * Reads the info of the item at position: media metadata for a RESOURCE item, the Shoutcast
     * stats for a STREAM item, each behind the cancelable wait (dialog 3); other items get a toast.
     */
    final void showTrackInfo(int position) {
        // No playlist, or an index for which getItem gives null, leads to the toast branch.
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        // The earlier read is stopped and its descriptor closed first, so only one request ever
        // feeds the dialog.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            clearTrackInfoTask();
        }
        releaseTrackInfoResources();
        // the info dialog of an earlier request is built again with the new text
        removeDialog(2);
        if (item != null && item.isResource()) {
            // The wait dialog opens before the file lookup, which may fail or take time.
            showDialog(3);
            try {
                // opened as the player opens it: a raw resource by name, else an asset
                int id = getResources().getIdentifier(item.getUri(), "raw", getPackageName());
                trackInfoDescriptor = id != 0 ? getResources().openRawResourceFd(id) : getAssets().openFd(item.getUri());
            } catch (IOException e) {
                // Either failure leaves no descriptor and leads to ErrorInfoRunnable below.
                trackInfoDescriptor = null;
            } catch (RuntimeException e) {
                trackInfoDescriptor = null;
            }
            if (trackInfoDescriptor != null) {
                MetadataExtractTask task = new MetadataExtractTask(new TrackInfoMetadataListener(this, item));
                trackInfoTask = task;
                // The cast makes the array itself the varargs array rather than its single
                // element.
                task.execute((Object[]) new AssetFileDescriptor[] { trackInfoDescriptor });
            } else {
                // Posted rather than run now, so the error is handled after the current message,
                // once showDialog(3) has been processed.
                handler.post(new ErrorInfoRunnable(this, item));
            }
        } else if (item != null && item.isLiveStream()) {
            showDialog(3);
            StreamInfoTask task = new StreamInfoTask(new StreamInfoListener(this, item));
            trackInfoTask = task;
            task.execute(item.getUri());
        } else {
            // Posted like the error path; no wait dialog was opened for this item.
            handler.post(new TrackInfoErrorToast(this));
        }
    }

    final void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    /**
     * Does nothing when no descriptor is open, so every path may call it; a close failure is only
     * printed and the field is still cleared.
     */
    final void releaseTrackInfoResources() {
        if (trackInfoDescriptor != null) {
            try {
                trackInfoDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            trackInfoDescriptor = null;
        }
    }

    /**
     * The info text: the title, then artist, album and year when known, the Shoutcast stats, and
     * the description, the parts separated by a blank line.
     */
    final void prepareTrackInfoText() {
        StringBuilder text = new StringBuilder();
        // Example: title T, artist A, no album or year, empty Shoutcast text and description D
        // give T, the artist line and D, split by blank lines; empty parts add no separator.
        appendLine(text, trackInfoTitle);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            appendLine(text, getString(R.string.track_info_artist, trackInfoArtist));
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            appendLine(text, getString(R.string.track_info_album, trackInfoAlbum));
        if (trackInfoYear != null && trackInfoYear.length() > 0)
            appendLine(text, getString(R.string.track_info_year, trackInfoYear));
        appendLine(text, trackInfoShoutcast);
        appendLine(text, trackInfoDescription);
        trackInfoText = text.toString();
        // A new text always opens at the top.
        trackInfoScrollY = 0;
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line != null && line.length() > 0) {
            // The separator goes only between parts, never before the first.
            if (text.length() > 0)
                text.append("\n\n");
            text.append(line);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * True when the cache has a path for url and a file is there. Runs on the refresh task's
     * worker.
     */
    final boolean isCachedFilePresent(String url) {
        // Copied to a local once, because onStop may clear the field on the main thread while the
        // worker is here.
        AudioCacheService service = cacheService;
        // No service gives an empty path, and getPath may give null; both count as not cached.
        String path = service != null ? service.getPath(url) : "";
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Brings the player bar in line with the player, then reconciles the rows' cache states off
     * the main thread; a refresh still running is cancelled first.
     */
    final void refreshCacheStates() {
        // Cancelling first means two reconciliations never run side by side.
        cancelCacheRefresh();
        updatePlayerBar();
        // Without a playlist or cache service there is nothing to check; setPlaylist and the cache
        // LOADED broadcast call this again later.
        if (playlist != null && cacheService != null) {
            cacheRefreshTask = new CacheRefreshTask(this);
            cacheRefreshTask.execute();
        }
    }

    final void cancelCacheRefresh() {
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
    }

    /**
     * The bar is shown while the player is on this playlist and playing or paused: playing, the
     * seek bar and time follow the player every second; paused, the time blinks.
     */
    final void updatePlayerBar() {
        // isSame decides whether the player is on this playlist; a player paused on another
        // playlist leaves playing and paused false and hides the bar.
        boolean onPlaylist = audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
        boolean playing = onPlaylist && audioService.isPlaying();
        // Paused is tested only when not playing, so at most one of the two holds.
        boolean paused = onPlaylist && !playing && audioService.isPaused();
        // Cleared on every call so repeated calls never stack update callbacks or tickers.
        stopPlayerBar();
        if (playing || paused) {
            // The range follows the duration the player reports; the first update runs now rather
            // than after a delay.
            seekBar.setMax(audioService.getDuration());
            updateRunnable.run();
            if (paused)
                blinkTicker.start();
        }
        if (playerPanel != null) {
            // One call for both outcomes, so stopping also hides the bar.
            playerPanel.setPanelVisible(playing || paused, true);
        }
    }

    private void stopPlayerBar() {
        // updateRunnable is posted on the seek bar, so removing it there ends the per-second
        // updates.
        seekBar.removeCallbacks(updateRunnable);
        blinkTicker.stop();
        // A blink stopped midway may have hidden the time; it is made visible again, and the next
        // blink starts from hidden.
        showTimeNext = false;
        currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * The playlist to show: the player's equivalent playlist is adopted so both share one
     * instance; a player with nothing loaded is handed this one.
     */
    final void setPlaylist(Playlist p) {
        playlist = p;
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A missing or empty player playlist counts as nothing loaded.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When not equivalent, the player keeps its own playlist and this screen shows p
                // alone, so the player bar stays hidden.
                if (playlist.isEquivalent(servicePlaylist)) {
                    // Adopting the player's instance makes isSame true in updatePlayerBar and
                    // gives both sides the same item objects.
                    playlist = servicePlaylist;
                    audioService.refreshPlaylist();
                    audioService.setClientTag(getServiceTag());
                }
            } else {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setClientTag(getServiceTag());
            }
        }
        // The adapter gets whichever instance won, p or the player's.
        adapter.setPlaylist(playlist);
        refreshCacheStates();
    }

    /**
     * No saved playlist: expand the podcast from its four string arrays and save the result.
     */
    final void expandPlaylist() {
        Playlist seed = new PlaylistExpander("Podcast3384", getString(R.string.app_name))
                .withTitle(NavigationHelper.getActivityTitle(this, activityIndex)).build();
        Intent intent = playlistIntent("action.EXPAND");
        intent.putExtra(EXTRA_PLAYLIST + "PLAYLIST", seed);
        intent.putExtra(EXTRA_PLAYLIST + "FILES_RES_ID", R.array.podcast3384_files);
        intent.putExtra(EXTRA_PLAYLIST + "TITLES_RES_ID", R.array.podcast3384_titles);
        intent.putExtra(EXTRA_PLAYLIST + "DESCRIPTIONS_RES_ID", R.array.podcast3384_descriptions);
        intent.putExtra(EXTRA_PLAYLIST + "TRACK_TYPES_RES_ID", R.array.podcast3384_track_types);
        // The manager saves after expanding, so the next start's LOAD finds the file and this path
        // runs again only if saving failed.
        intent.putExtra(EXTRA_PLAYLIST + "SAVE_AFTER_EXPANDING", true);
        startPlaylistManager(intent);
    }

    private Intent playlistIntent(String action) {
        Intent intent = new Intent(ACTION_PLAYLIST + action);
        // The package is set so only this app's component receives the request.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_PLAYLIST + "FILENAME", PLAYLIST_FILE);
        return intent;
    }

    private void startPlaylistManager(Intent intent) {
        // Answers come back only as broadcasts to PlaylistReceiver, which is registered only
        // between onStart and onStop.
        startService(intent);
    }

    /**
     * The answers of Podcast3384_PlaylistManager: a loaded or expanded playlist is shown; none
     * saved (or unreadable) is expanded; the error states are told apart through StateSwitchMap.
     */
    final class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((ACTION_PLAYLIST + "broadcast.PLAYLIST_LOADED").equals(action)
                    || (ACTION_PLAYLIST + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                Playlist p = intent.getParcelableExtra(EXTRA_PLAYLIST + "PLAYLIST");
                // An answer carrying no playlist is ignored.
                if (p != null)
                    setPlaylist(p);
            } else if ((ACTION_PLAYLIST + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                expandPlaylist();
            } else {
                LoadState state = LoadState.UNKNOWN;
                // A missing status, or one naming no LoadState, is handled as UNKNOWN.
                String status = intent.getStringExtra(EXTRA_PLAYLIST + "STATUS");
                if (status != null) {
                    try {
                        state = LoadState.valueOf(status);
                    } catch (IllegalArgumentException e) {
                        state = LoadState.UNKNOWN;
                    }
                }
                // StateSwitchMap maps the state's ordinal to the case numbers below.
                switch (StateSwitchMap.LOAD_STATE[state.ordinal()]) {
                    case 1:
                        // ERROR_SAVING: the expanded playlist is already shown; the next start
                        // expands it again.
                        break;
                    case 2:
                        // ERROR_LOADING: the saved file could not be read, so expand instead
                        if (playlist == null)
                            expandPlaylist();
                        break;
                    case 3:
                        // ERROR_EXPANDING: nothing to show
                        ((TextView) findViewById(android.R.id.empty)).setText(R.string.podcast_list_error);
                        break;
                    default:
                        // cancelled: nothing was asked of this screen
                        break;
                }
            }
        }
    }

    /**
     * The player's state and track changes move the player bar and the rows' states.
     */
    final class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state change and a track change both lead to the same full refresh.
            refreshCacheStates();
        }
    }

    /**
     * Any change in the cache redraws the rows; a freshly loaded cache map is also checked
     * against storage.
     */
    final class CacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every cache event redraws the rows at once; only LOADED also starts the storage
            // check.
            adapter.notifyDataSetChanged();
            if ("com.mivorio.dev86290.app229509.AudioCache.broadcast.LOADED".equals(intent.getAction()))
                refreshCacheStates();
        }
    }
}
