/*
 * Episode detail screen for one track of a playlist. It shows the track's title, date,
 * description, artist, play state and download state, and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it from buttons, an options menu and a context menu. onStart
 * reads the playlist from the launching intent, loads the shown track, binds the audio and cache
 * services and registers three receivers. onStop saves the cache, unbinds and unregisters them, so
 * most uses check the service references for null first. trackIndex is the shared key:
 * getCurrentFile turns it into the item's URI, which receivers compare with incoming file extras
 * and cache lookups use. Playback requests go out as intents with player type 2, and results come
 * back as broadcasts that call this class's update methods.
 */
package com.mivorio.dev86290.app229509;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3384_Episode extends SherlockActivity {
    /**
     * Download progress bar, looked up on first use by the receivers and cached here; stays null
     * if the layout lacks it.
     */
    ProgressBar downloadProgress;

    /**
     * Position of this screen in the activity_classes array, found in onCreate. At -1 the bar
     * title falls back to the app name.
     */
    int activityIndex = -1;
    /**
     * Index of the shown item in playlist. -1 means no track is shown, which makes getCurrentFile
     * return an empty string. Saved and restored under the key Track.
     */
    int trackIndex = -1;

    /**
     * Read from the launching intent's PLAYLIST extra. onNewIntent replaces it only when the new
     * intent carries one.
     */
    Playlist playlist;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;

    // Menu items
    private MenuItem gotoTrackItem;
    /**
     * Options-menu items kept from onCreateOptionsMenu so their visibility can be changed later.
     * They are null until the menu has been created, and every use checks for that.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // Controls
    private View buttonsView;
    /**
     * Controls are found with findViewById on first use and kept. statusText and seekBar are set
     * back to null in onStop, so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundFrosting;
    private TextView totalTimeText;
    TextView currentTimeText;
    private TextView statusText;
    SeekBar seekBar;

    // Audio service
    AudioService audioService;
    /**
     * serviceBound guards the unbind in onStop. bindRequested keeps onStart from issuing a second
     * bind while one is pending. onStop clears both along with audioService.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * Mode used by the plain play action; onStart overwrites it from preferences each time. In
     * STREAM mode playCurrent plays an uncached remote item directly; in any other mode it queues
     * a download with autoplay.
     */
    PlayMode playMode = PlayMode.STREAM;
    boolean showTimeNext;
    private Podcast3384_Episode$AudioServiceReceiver audioReceiver;

    // File downloader
    private Podcast3384_Episode$FileDownloaderReceiver downloadReceiver;

    // Audio cache service
    AudioCacheService cacheService;
    /**
     * The cache service's flags work the same way as serviceBound and bindRequested do for the
     * audio service.
     */
    boolean cacheBound;
    private Podcast3384_Episode$AudioCacheServiceReceiver cacheReceiver;
    private boolean cacheBindRequested;

    /**
     * Created with the activity. The cache receiver posts delayed work to it after a delete.
     */
    final Handler handler = new Handler();
    /**
     * Both listeners are built once and reused. updatePlayButtons swaps them on the buttons
     * container, so a tap plays or pauses depending on the state.
     */
    private PlayEpisodeClickListener playClickListener = new PlayEpisodeClickListener(this, (byte) 0);
    private ControlClickListener pauseClickListener = new ControlClickListener(this, (byte) 0);

    /**
     * Finds the seek bar on first use and caches it. Returns null when the layout has none, so
     * callers check the result.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) Podcast3384_Episode.this.findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns the cache's state for file, unless it is NONE or no cache service is bound; then
     * ifNone is returned. For example, a DOWNLOADED file keeps DOWNLOADED while playing, and a
     * file unknown to the cache gets ifNone.
     */
    final CacheState resolveStatus(String file, CacheState ifNone) {
        CacheState status = cacheService != null ? cacheService.getState(file) : CacheState.NONE;
        if (status == CacheState.NONE)
            status = ifNone;
        return status;
    }

    /**
     * Shows item i. Does nothing when the playlist is null or getItem returns null. Otherwise it
     * sets trackIndex first, so getCurrentFile and every later step refer to the new track.
     */
    void loadTrack(int i) {
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(i);
            if (currentItem != null) {
                trackIndex = i;
                String title = currentItem.getTitle();
                String description = currentItem.getDescription();
                String date = "";
                // A date DateParser understands is shown relative to now, at minute granularity.
                // One it cannot parse is shown as given, and a missing or empty date hides the
                // date view.
                if (currentItem.getDate() != null && currentItem.getDate().length() > 0) {
                    Date d = DateParser.parse(currentItem.getDate());
                    Date now = new Date();
                    if (d != null) {
                        date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        date = currentItem.getDate();
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Track numbers are shown one-based: index 0 in a 12-item playlist passes 1
                    // and 12 to the x_of_y string.
                    String trackName = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackName);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                // A missing artist becomes an empty string, so the heading, divider line and text
                // are hidden together.
                String artist = currentItem.getArtist() != null ? currentItem.getArtist() : "";
                // Artist
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                String file = currentItem.getUri();
                // Status and saved position come from the cache service, so they appear only while
                // it is bound.
                updateStatus(file);
                restoreProgress(file);

                // Item durations are in seconds, while the seek bar works in milliseconds. A
                // 90-second item gives a max of 90000. A duration of 0 leaves the total time and
                // max as they were.
                if (currentItem.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(currentItem.getDuration()));
                    SeekBar seek = getSeekBar();
                    if (seek != null) {
                        seek.setMax(currentItem.getDuration() * 1000);
                    }
                }
                // Update player controls based on current play state and seek bar
                updateGotoItem();
                updateMenuItems();
                // With the audio service bound, the buttons follow its isPlaying, and the status
                // follows its playback state by the same rules AudioServiceReceiver applies to
                // state broadcasts.
                if (audioService != null) {
                    updatePlayButtons(audioService.isPlaying());
                    {
                        PlaybackState state = audioService.getPlaybackState();
                        if (state == PlaybackState.Playing) {
                            updateSeekBar();
                            stopBlinkTicker();
                            setStatusIcon(resolveStatus(getCurrentFile(), CacheState.PLAYING));
                        } else if (state == PlaybackState.Paused) {
                            startBlinkTicker();
                            setStatusIcon(CacheState.PAUSED);
                        } else if (state == PlaybackState.Stopped) {
                            resetProgress();
                            stopBlinkTicker();
                            setStatusIcon(resolveStatus(getCurrentFile(), CacheState.STOPPED));
                        } else if (state == PlaybackState.Preparing) {
                            stopBlinkTicker();
                            if (playlist != null) {
                                AudioItem item = playlist.getItem(trackIndex);
                                if (item != null && item.isRemote() && (cacheService == null || !cacheService.isReady(item.getUri()))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // Logged once for each track shown, tagged with the screen title from
                // activityIndex.
                Analytics.trackEvent("Podcast (" +
                        NavigationHelper.getActivityTitle(this, activityIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    /**
     * Sends the intent with startService first, so playback does not depend on the binding. It
     * then binds with the same intent if not yet bound; when already bound it only refreshes the
     * seek bar.
     */
    void startPlaybackService(Intent intent) {
        startService(intent);
        // Bind to service if not already bound
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the event to ActivityTracker, then always finishes the screen.
        ActivityTracker.handleBack(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.podcast_episode_podcast3384);
        Analytics.initialize(this);
        {
            // Get play button
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setOnClickListener(playClickListener);
                // Play, pause and the buttons container each open the context menu from
                // onCreateContextMenu on long press.
                registerForContextMenu(playButton);
            }
            // Get pause button
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setOnClickListener(pauseClickListener);
                registerForContextMenu(pauseButton);
            }
            // Get buttons view
            if (buttonsView == null) {
                buttonsView = findViewById(R.id.buttons);
            }
            if (buttonsView != null){
                registerForContextMenu(buttonsView);
            }
        }
        // Init activity index
        if (activityIndex == -1) {
            // Get resources
            String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
            String prefix = getPackageName() + ".";
            activityIndex = -1;
            // Compares each activity_classes entry, prefixed with the package name, to the
            // Podcast3384 class name. For example, a match at position 4 gives activityIndex 4; no
            // match leaves -1.
            for (int i = 0, n = activityClasses.length; i < n; i++) {
                // Check class name
                if (("com.mivorio.dev86290.app229509.Podcast3384").equals(prefix + activityClasses[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            NavigationHelper.configureHomeButton(ab, true);
            // Set activity title
            if (activityIndex >= 0) {
                NavigationHelper.setBarTitle(ab, NavigationHelper.getActivityTitle(this, activityIndex));
            } else {
                NavigationHelper.setBarTitle(ab, getString(R.string.app_name));
            }
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState; Bundle.getInt returns 0 when the
            // key is absent.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // Get currently playing track and playlist from intent
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                // The intent supplies both the track index and the playlist. loadTrack does
                // nothing for an index the playlist has no item for.
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                loadTrack(track);
            }
        }
        ActivityTracker.create(this);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Adds an item only if its id is not there yet, so an id reached from two branches appears
     * once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Hide/show menu options based on current set and current context
        if (menu != null) {
            // Set menu header
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Without a cache service or playlist the menu keeps only its header. Ids 11 to 19
            // match the cases in onContextItemSelected.
            if (cacheService != null && playlist != null) {
                // Get current item
                AudioItem item = playlist.getItem(trackIndex);
                // A remote item that the cache cannot yet play from gets the download, cancel and
                // stream choices. Anything else, whether local, a resource or already cached, gets
                // play instead.
                if (item != null && item.isRemote() && !cacheService.isReady(getCurrentFile())) {
                    // Show download menu items
                    if (canDownload(getCurrentFile())) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }
                    String file = getCurrentFile();
                    // Only show stream menu item if file not already open
                    boolean streamEnabled = false;
                    if (cacheService != null) {
                        CacheState state = cacheService.getState(file);
                        // Stream is offered only when the file is not streaming, downloading,
                        // downloaded, playing or paused. For example, NONE, QUEUED, CANCELLED and
                        // ERROR allow it.
                        streamEnabled = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING &&
                                state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED);
                    }
                    if (streamEnabled)
                        addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    // Pause and stop also require the service to hold this playlist at the shown
                    // index.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null){
                    // Play is offered unless the shown track is the one the service is currently
                    // playing.
                    if (!isCurrentTrackPlaying() || (isCurrentTrackPlaying() && !audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                    }
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                        }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying()||audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                        }
                    } else {
                                if (!isCurrentTrackPlaying() || (isCurrentTrackPlaying() && !audioService.isPlaying())) {
                                    addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                                }
                    }
                }
                // Only show rewind menu item when there is progress
                if (seekBar != null && seekBar.getProgress() > 0) {
                    // Reads the seekBar field as it is, so rewind appears only when the bar has
                    // been found and shows a position above 0.
                    addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                }

                // Delete is offered whenever the cache can already play the file.
                if (cacheService.isReady(getCurrentFile())){
                    addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each case handles one context id added in onCreateContextMenu; unknown ids go to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case 11:
                // With the cache service bound, the download is requested directly. Otherwise a
                // DOWNLOAD intent starts the cache service with the same file and autoplay flag,
                // and its later broadcasts reach AudioCacheServiceReceiver.
                if (cacheService != null) {
                    // Download and play current item
                    cacheService.download(getCurrentFile(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3384");
                break;
            case 12:
                if (cacheService != null) {
                    // Download current item
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                // Cancel has no intent fallback, so it does nothing while the cache service is
                // unbound.
                if (cacheService != null) {
                    // Cancel download
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case 14:
                // Item 14 forces STREAM mode, while item 15 uses the mode read from preferences.
                playCurrent(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3384");
                break;
            case 15:
                playCurrent(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3384");
                break;
            case 16:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            case 17:
                // Stop is sent only when the service holds this screen's playlist, so playback of
                // another playlist keeps running.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent("com.mivorio.dev86290.app229509.audio.action.STOP").setPackage(getPackageName()));
                }
                break;
            case 18:
                if (isServicePlayingPlaylist()) {
                    // Rewind saves position 0 for the playlist's current item. It resets the
                    // displayed bar only when that item is the shown track.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist !=null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null){
                            cacheService.setSavedPosition(current.getUri(), 0);
                        }
                    }
                    // Update seekbar and UI
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if (cacheService != null){
                    cacheService.deleteItem(getCurrentFile());
                } else {
                    // Request deletion through the cache service
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.DELETE").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
        // time it is shown.
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // Items are kept in fields so updateMenuItems and onPrepareOptionsMenu can change their
        // visibility later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            // Set up the ShareActionProvider's default share intent.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProv = (ShareActionProvider) shareItem.getActionProvider();
                shareProv.setShareHistoryFileName("share_history.xml");
                // Create share intent
                String share = "";
                // Builds the listening_to text and the title, then an optional parenthesised list
                // of artist, album and date, then the item URI. For example, with artist and album
                // set and an unparsable date, the list is (artist, album). A date is added only
                // when DateParser parses it.
                String listeningTo = getString(R.string.listening_to);
                String podcastTitle = getTitle().toString();
                if (playlist != null) {
                    // Share currently shown track
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Add title info
                        share = listeningTo + " " + item.getTitle();
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String date = item.getDate();
                        boolean showArtist = artist != null && artist.length() > 0;
                        boolean showAlbum = album != null && album.length() > 0;
                        boolean showDate = date != null && date.length() > 0;
                        if (showArtist || showAlbum || showDate) {
                            String dateString = "";
                            share += " (";
                            if (showArtist) {
                                share += artist;
                                if (showAlbum)
                                    share += ", " + album;
                                if (showDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        dateString = DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        share += ", " + dateString;
                                    }
                                }
                            } else if (showAlbum) {
                                share += album;
                                if (showDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        dateString = DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        share += ", " + dateString;
                                    }
                                }
                            } else if (showDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    dateString = DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                    share += dateString;
                                }
                            }
                            share += ")";
                        }
                        share += " ";
                        share += item.getUri();
                    }
                } else {
                    // Without a playlist the screen title is shared instead of a track.
                    share = listeningTo + " " + podcastTitle;
                }
                // Create an intent to share content with other apps
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share);
                shareProv.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Navigation entries are added after this screen's own items.
        NavigationHelper.inflateOptionsMenu(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up background image if set by code.
        if (backgroundFrosting != null) {
            // Drops the frosting view's drawables, if the view was kept, so it no longer holds
            // them.
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the playlist only if it carries one, and reloads the view only if
        // it names a track. Either way it becomes the intent that onStart reads.
        if (intent != null) {
            // Save current intent and playlist
            setIntent(intent);
            Playlist p = intent.getParcelableExtra("PLAYLIST");
            if (p != null)
                playlist = p;
            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1)
                loadTrack(track);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                // Same rule as context item 17: stop only when the service holds this playlist.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent("com.mivorio.dev86290.app229509.audio.action.STOP").setPackage(getPackageName()));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if (cacheService != null) {
                    // Download current item
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (cacheService != null) {
                    // Cancel download
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case R.id.goto_current_track:
                // Jumps to the playlist's current track. A current index of -1 and a missing
                // playlist are each reported with a toast instead.
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        loadTrack(currentTrack);
                    } else {
                        Toast.makeText(Podcast3384_Episode.this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast3384_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                // Same steps as context item 18.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist !=null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null){
                            cacheService.setSavedPosition(current.getUri(), 0);
                        }
                    }
                    // Update seekbar and UI
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (cacheService != null){
                    cacheService.deleteItem(getCurrentFile());
                } else {
                    // Request deletion through the cache service
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.DELETE").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            default:
                // Other ids go to the navigation helper first, and to the superclass only if the
                // helper does not handle them.
                if (!NavigationHelper.onOptionsItemSelected(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.suspend();
        ActivityTracker.pause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Update dialog based on id
        switch (id) {
            case 0:
                AboutDialogHelper.updateAnalyticsNotice(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto is visible only when the service holds this playlist and the playlist's current
        // track is set and differs from the shown one. For example, current track 3 with track 1
        // shown makes it visible, and current track 1 hides it.
        if (gotoTrackItem != null) {
            // Update enable state of goto item
            boolean visible = true;
            if (playlist != null && audioService != null) {
                visible = playlist.isSame(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                visible = visible && currentTrack != -1 && currentTrack != trackIndex;
            } else {
                visible = false;
            }
            gotoTrackItem.setVisible(visible);
        }

        // Download items apply only to a remote track not yet in the cache, delete to a remote
        // track in it; without a cache service or playlist all three are hidden.
        if (cacheService != null && playlist != null) {
            boolean downloadable = false;
            String file = getCurrentFile();
            AudioItem current = playlist.getItem(trackIndex);
            // Not already downloaded or downloading
            if (current != null && current.isRemote() && !cacheService.isReady(file)){
                downloadable = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(file));
            }
            if (cancelDownloadItem != null) {
                // Here cancel also shows for a QUEUED file, whereas updateMenuItems shows it only
                // for DOWNLOADING.
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(file));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(current != null && current.isRemote() && cacheService.isReady(file));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.resume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only trackIndex is saved; the playlist is read again from the intent in onStart.
        super.onSaveInstanceState(outState);
        // Save current track index
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.start();
        // Load playlist from intent if not set yet
        if (playlist == null) {
            Intent intent = getIntent();
            playlist = intent.getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            // A track already set, such as one restored from state, wins over the intent's
            // TRACK_INDEX; an intent index of -1 leaves nothing shown.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        loadTrack(track);
                    }
                }
            }
        }
        // Update play mode based on preferences
        playMode = PodcastPreferences.getPlayMode(this);

        // Binds only when neither bound nor pending, so a second onStart without an onStop does
        // not bind again.
        if (!serviceBound && !bindRequested) {
            // Bind to audio service
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev86290.app229509.audio.action.START").setPackage(getPackageName());
            // The START intent carries player type 2, like every PLAY intent from this screen.
            intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            // Bind to cache service
            cacheBindRequested = true;
            bindService(new Intent("com.mivorio.dev86290.app229509.AudioCache.action.START").setPackage(getPackageName()), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are null after onStop, so each start registers them once more. Each filter
        // lists the actions its receiver may get.
        if (audioReceiver == null) {
            // Register for application broadcasts
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app229509.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app229509.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app229509.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app229509.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3384_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new Podcast3384_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3384_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // Runs right after the binds are requested. If audioService is still null here,
        // updateSeekBar only looks up the bar.
        updateSeekBar();
        Analytics.trackPageView(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save cache to disk
        if (cacheService != null) {
            // The cache is saved under the same name AudioCacheServiceReceiver checks for LOADED.
            // Without a bound service, a SAVE_CACHE intent asks the service to do it.
            cacheService.saveCache("Podcast3384_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev86290.app229509.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", "Podcast3384_cache.dat");
            startService(intent);
        }
        // Clearing both the bound and requested flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        // Unregister receivers
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // clear UI references
        statusText = null;
        // statusText and seekBar are dropped so they are looked up again after a restart.
        seekBar = null;
        ActivityTracker.stop();
        Analytics.stopSession(this);
    }

    /**
     * STOPPED and READY show no text; every other state shows the text from its getLabel.
     */
    void setStatusIcon(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            String statusMessage = "";
            if (status != CacheState.STOPPED && status != CacheState.READY) {
                statusMessage = status.getLabel(this);
            }
            statusText.setText(statusMessage);
        }
    }

    /**
     * Starts the shown track. The service first gets this playlist and is reset. Local files and
     * resources then play at once. Remote items play from the cache when ready, stream in STREAM
     * mode, or else are queued for download with autoplay. The seek-bar position is saved with
     * setSavedPosition before each start.
     */
    void playCurrent(PlayMode playMode) {
        // Does nothing when there is no playlist or trackIndex has no item.
        if (playlist != null && playlist.hasItem(trackIndex)) {
            // Update to current playlist
            if (audioService != null) {
                // The service is given this playlist and reset before every start, so the
                // trackIndex in the PLAY intent indexes this playlist.
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }

            // Start downloading and play
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Local files and resources skip the cache and take the last branch, and remote
                // items that are not live streams go through the cache. Any other item, such as a
                // live stream, starts nothing beyond the service reset above.
                if (!item.isLocalFile() && !item.isResource()) {
                    if (!item.isLiveStream() && item.isRemote()) {
                        if (cacheService != null) {
                            String file = item.getUri();
                            if (cacheService.isReady(file)) {
                                Intent intent = new Intent("com.mivorio.dev86290.app229509.audio.action.PLAY").setPackage(getPackageName());
                                intent.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                intent.putExtra("com.mivorio.dev86290.app229509.extra.SEEK_TO", seekTo);
                                // Save seek position
                                cacheService.setSavedPosition(item.getUri(), seekTo);

                                // If the service already has this file, the status shows STREAMING
                                // or PLAYING depending on how the service plays it. Otherwise it
                                // shows PLAYING, since the cache holds the file.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                    // Already playing, update status
                                    if (audioService.isStreaming()) {
                                        // Already streaming
                                        setStatusIcon(CacheState.STREAMING);
                                    } else {
                                        // If not streaming then must be playing file
                                        setStatusIcon(CacheState.PLAYING);
                                    }
                                } else {
                                    setStatusIcon(CacheState.PLAYING);
                                }
                                startPlaybackService(intent);

                            } else {
                                // For a file not yet cached, STREAM mode plays the remote URI. It
                                // shows PLAYING only when the service is already playing this file
                                // from a local copy.
                                if (playMode == PlayMode.STREAM) {
                                    Intent intent = new Intent("com.mivorio.dev86290.app229509.audio.action.PLAY").setPackage(getPackageName());
                                    intent.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", trackIndex);
                                    intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    intent.putExtra("com.mivorio.dev86290.app229509.extra.SEEK_TO", seekTo);
                                    // Save seek position
                                    cacheService.setSavedPosition(item.getUri(), seekTo);

                                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                            && audioService.isPlayingLocalFile()) {
                                        // Already playing the file
                                        setStatusIcon(CacheState.PLAYING);
                                    } else {
                                        setStatusIcon(CacheState.STREAMING);
                                    }
                                    startPlaybackService(intent);

                                } else {
                                    // Add file to download queue
                                    if (canDownload(item.getUri())) {
                                        // Other modes queue a download with autoplay, so
                                        // AudioCacheServiceReceiver starts playback when it
                                        // finishes. Nothing is queued if canDownload is false. A
                                        // toast is shown when external storage is unavailable or
                                        // download returns false.
                                        String fileName = item.getUri();
                                        if (fileName != null && fileName.length() > 0) {
                                            // Check external storage
                                            if (NetworkState.isExternalStorageAvailable()) {
                                                cacheService.setSavedPosition(item.getUri(), getSeekPosition());
                                                if (!cacheService.download(fileName, false, true)) {
                                                    Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Local files and resources play at once without any cache check; the saved
                    // position is kept only when the cache service is bound.
                    Intent intent = new Intent("com.mivorio.dev86290.app229509.audio.action.PLAY").setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    intent.putExtra("com.mivorio.dev86290.app229509.extra.SEEK_TO", seekTo);
                    // Save seek position
                    if (cacheService != null) {
                        cacheService.setSavedPosition(item.getUri(), seekTo);
                    }
                    setStatusIcon(CacheState.PLAYING);
                    startPlaybackService(intent);
                }
            }

        }

    }

    /**
     * Shows exactly one of play and pause: pause while playing, play otherwise. It also points the
     * container's click at the matching listener.
     */
    void updatePlayButtons(boolean isPlaying) {
        // Get play button
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        // Get pause button
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        // Get buttons view and assign a play or pause click listener
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * False with no cache service bound. Otherwise true unless the file is QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING, so NONE, CANCELLED or ERROR allow a new download.
     */
    private boolean canDownload(String file) {
        boolean result = false;
        if (cacheService != null) {
            CacheState state = cacheService.getState(file);
            result = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
        }
        return result;
    }

    /**
     * True when the bound service holds the same playlist as this screen, whatever track it is on.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String file) {
        boolean result = false;
        if (cacheService != null) {
            CacheState state = cacheService.getState(file);
            result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
        }
        return result;
    }

    /**
     * Like isServicePlayingPlaylist, but the service's current index must also be the shown track.
     * It does not check whether audio is actually playing.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) &&
                audioService.getCurrentIndex() == trackIndex;
    }

    /**
     * Null and empty names never match, which also covers the empty string getCurrentFile returns
     * when nothing is shown.
     */
    final boolean isCurrentFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
    }

    final void pausePlayback() {
        // The same test as isCurrentTrackPlaying. The cache state is set to PAUSED before the
        // PAUSE intent is sent.
        boolean isCurrentTrackPlaying = audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) &&
                audioService.getCurrentIndex() == trackIndex;
        // Pause
        if (isCurrentTrackPlaying) {
            if (cacheService != null) {
                cacheService.setState(getCurrentFile(), CacheState.PAUSED);
            }

            startService(new Intent("com.mivorio.dev86290.app229509.audio.action.PAUSE").setPackage(getPackageName()));
        }
    }

    /**
     * Shows free text, where setStatusIcon shows a state's label; both look up statusText the same
     * way.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Seek-bar progress in milliseconds, or 0 when there is no seek bar. playCurrent uses it both
     * as the start position and as the saved position.
     */
    private int getSeekPosition() {
        int seekTo = 0;
        SeekBar seek = getSeekBar();
        if (seek != null) {
            seekTo = seekBar.getProgress();
        }
        return seekTo;
    }

    /**
     * Does nothing while the cache service is unbound.
     */
    final void updateStatus(String file) {
        if (cacheService != null) {
            setStatusIcon(cacheService.getState(file));
        }
    }

    /**
     * Empty string when there is no playlist or no track is shown.
     */
    final String getCurrentFile() {
        return playlist != null && playlist.hasItem(trackIndex) ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a saved position above 0 moves the bar and time text; otherwise they keep their current
     * values.
     */
    final void restoreProgress(String file) {
        if (cacheService != null) {
            int savedPosition = cacheService.getSavedPosition(file);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatMillis(savedPosition));
            }
        }
    }

    /**
     * Goto shows when a track is shown, the service holds this playlist and the playlist's current
     * index differs from the shown track. Without a service it hides. The menu is rebuilt only
     * when visibility actually changes.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            // Update enable state of goto item
            boolean visible = gotoTrackItem.isVisible();
            boolean newVisible = visible;
            if (this.audioService != null) {
                newVisible = trackIndex != -1 &&
                        isServicePlayingPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            } else {
                newVisible = false;
            }
            if (visible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Same visibility rules as onPrepareOptionsMenu, except cancel shows only while DOWNLOADING.
     * invalidateOptionsMenu runs only when at least one item actually changed.
     */
    final void updateMenuItems() {
        boolean menuChanged = false;
        if (cacheService != null && playlist != null) {
            boolean downloadable = false;
            String file = getCurrentFile();
            AudioItem current = playlist.getItem(trackIndex);
            // Not already downloaded or downloading
            if (current != null && current.isRemote() &&
                    !cacheService.isReady(file)) {
                downloadable = true;
            }
            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = downloadable && canDownload(file);
                if (oldVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = downloadable && (cacheService != null && cacheService.getState(file) == CacheState.DOWNLOADING);
                if (oldVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = current != null && current.isRemote() && cacheService.isReady(file);
                if (oldVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }
        if (menuChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * Puts the bar at 0 and the time at 0:00; used for stopped playback and for state events about
     * other tracks.
     */
    final void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again, and leaves it untouched when no audio service is bound.
     * When the service is prepared on the shown track, the bar uses the service's duration and
     * position. Otherwise it shows the position saved in the cache, or 0.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Only use the service position if this is the track the service is playing
            boolean isCurrentTrackPlaying = playlist != null && playlist.isSame(audioService.getPlaylist()) &&
                    audioService.getCurrentIndex() == trackIndex;
            if (audioService.isPrepared() && isCurrentTrackPlaying) {
                // The service's duration and position are in milliseconds, matching formatMillis;
                // seekRunnable is posted once, after 1000 ms, only while playing.
                seekBar.setMax(audioService.getDuration());
                int seekPos = audioService.getPosition();
                if (seekPos > 0) {
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.formatMillis(seekPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekRunnable, 1000);
                }
            } else {
                AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
                // Show saved position from cache
                if (cacheService != null && currentItem != null) {
                    String file = currentItem.getUri();
                    int position = cacheService.getSavedPosition(file);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new SeekListener is attached on every call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            // Update play buttons
            updatePlayButtons(audioService.isPlaying() && isCurrentTrackPlaying);
        }
    }

    /**
     * The same connection objects are passed to bindService and unbindService for the life of the
     * activity.
     */
    private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

    /**
     * Repeating task around EpisodeBlinkRunnable, started while paused and stopped on other
     * states.
     */
    private RepeatingTask blinkTicker = new RepeatingTask(new EpisodeBlinkRunnable(this));

    /**
     * Posts the repeater once, after intervalMs, and sets running, so a second call while running
     * does not post it again.
     */
    final void startBlinkTicker() {
        if (blinkTicker != null) {
            RepeatingTask ticker = blinkTicker;
            if (!ticker.running) {
                ticker.handler.postDelayed(ticker.repeater, ticker.intervalMs);
                ticker.running = true;
            }
        }
    }

    /**
     * Acts only once currentTimeText has been found. It removes the pending repeater, clears
     * running and makes the time text visible again.
     */
    final void stopBlinkTicker() {
        // Stop ticker
        if (blinkTicker != null && currentTimeText != null) {
            RepeatingTask ticker = blinkTicker;
            ticker.handler.removeCallbacks(ticker.repeater);
            ticker.running = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by updateSeekBar while the service is playing the shown track.
     */
    Runnable seekRunnable = new EpisodeProgressUpdater(this);
}
