/*
 * Drives one AudioPlayer from start commands and binder calls. play picks a playlist item,
 * playCurrentItem chooses the cached file, resource or URL and prepares it asynchronously,
 * onPrepared and startPlayback then start it, and pause, stop and showError wind it down. Every
 * state change goes through setPlaybackState, which mirrors it into the playlist, broadcasts it
 * and rebuilds the notification. Live streams first pass through resolveSource and
 * fetchStreamInfo, whose tasks and delayed runnables are cancelled by clearResolveTask and
 * clearStreamInfoTask whenever the item changes. The cache service bound in onCreate supplies
 * cached paths and saved positions, and the on... hooks send it states and positions.
 */
package com.mivorio.dev86290.app229509;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The podcast player. Clients bind it (CacheBinder), hand it a Playlist and start it with
 * audio.action.PLAY (TRACK_INDEX, PLAYER_TYPE, SEEK_TO), PAUSE and STOP. It plays the item's cached
 * file when the cache service has it ready, else its URL; a live stream is first resolved from its
 * .pls or .m3u list and polled for its song title. Its state goes out in broadcasts:
 * STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR.
 * SoundboardService is the same player with its own actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, AudioFocusListener {
    // song title polls of a live stream
    static final long STREAM_INFO_DELAY_FAST = 15000L;
    static final long STREAM_INFO_DELAY_SLOW = 30000L;
    // new resolves of a stream that resolved (never less than 10000 ms, see SourceResolveListener)
    static final long RESOLVE_DELAY_FAST = 60000L;
    static final long RESOLVE_DELAY_SLOW = 120000L;
    // retries of a resolve that failed (capped at 60000 ms)
    static final long RETRY_DELAY_FAST = 5000L;
    static final long RETRY_DELAY_SLOW = 15000L;
    // failed resolves before the stream is given up
    static final int MAX_RESOLVES_FAST = 5;
    static final int MAX_RESOLVES_SLOW = 3;

    /**
     * Changed only through setPlaybackState, so the playlist, the STATE_CHANGED broadcast and the
     * notification stay in step with it.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    /**
     * Starts with no focus; requestAudioFocus asks only while this is not Focused, and startPlayer
     * reads it to pick full or ducked volume.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    // never null: the empty item while nothing was played
    AudioItem currentItem = AudioItem.empty();
    final Handler handler = new Handler();
    /**
     * Posted once 100 ms after a prepare and repeated by playbackTracker; pause, stop, showError
     * and playCurrentItem remove it again.
     */
    final Runnable updateRunnable = new AudioServiceUpdater(this);
    // reports the position every second while playing
    RepeatingTask playbackTracker;
    // set while audio focus is refused: nothing may start
    boolean playbackBlocked;
    // failed resolves of the current stream
    int resolveCount;
    // the list address of the current live stream, null for other items
    MediaSource streamSource;

    private Playlist playlist;
    private int playerMode;
    private String clientTag = "AudioService";
    private String notificationTitle = "";
    // where the next start begins, ms
    private int seekPosition;
    // the cache service holds the map of this player's playlist
    private boolean cacheReady;
    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);
    private StreamInfoRunnable streamInfoRunnable;
    private ResolveSourceRunnable resolveRunnable;
    private StreamInfoTask streamInfoTask;
    private SourceResolveTask resolveTask;
    private MetadataExtractTask metadataTask;

    @Override
    public void onCreate() {
        super.onCreate();
        playbackTracker = new RepeatingTask(updateRunnable);
        playbackTracker.intervalMs = 1000;
        audioFocusHelper = new AudioFocusHelper(this, this);
        // Every later use of cacheService checks it for null, so playback still works from the
        // item's URL without a cache service.
        bindService(new Intent("com.mivorio.dev86290.app229509.AudioCache.action.START").setPackage(getPackageName()),
                cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // stop() runs first, so tasks, focus and the notification are cleared and STOPPED goes out
        // before the player is released.
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        // unbindService throws IllegalArgumentException when the connection is not bound, and that
        // exception is swallowed here.
        try {
            unbindService(cacheConnection);
        } catch (IllegalArgumentException e) {
            // was not bound
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // The constant is on the left, so a null action matches nothing; the action getters are
        // instance methods, so a subclass can answer to other strings.
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getSkipAction().equals(action)) {
            skip();
        } else if (getRewindAction().equals(action)) {
            rewind();
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // its process is killed.
        return Service.START_NOT_STICKY;
    }

    int getNotificationId() {
        return 3;
    }

    /**
     * Differs from getNotificationId, so updateNotification can switch between the foreground and
     * the dismissible notification by cancelling the other one.
     */
    int getForegroundId() {
        return 4;
    }

    public String getPlayAction() {
        return "com.mivorio.dev86290.app229509.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev86290.app229509.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev86290.app229509.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev86290.app229509.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev86290.app229509.audio.action.REWIND";
    }

    // hook: a new source is being prepared
    protected void onSourceChanged(String mediaUrl) {
    }

    // hook: the position while playing; kept as the item's saved position
    protected void onProgressChanged(String mediaUrl, long newProgress) {
        if (cacheReady && cacheService != null) {
            // The long position is narrowed to int, which holds positions in ms up to about 24
            // days.
            cacheService.setSavedPosition(mediaUrl, (int) newProgress);
        }
    }

    // hooks: the item's cache state follows the player, so the screens' status reads it (the
    // episode screen plays before the list has marked the cache ready)
    protected void onPlaybackStarted() {
        if (cacheService != null) {
            // isStreaming looks at the source actually handed to the player, so a remote item
            // played from its cached file is marked PLAYING, not STREAMING.
            cacheService.setState(currentItem.getUri(), isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
        }
    }

    protected void onPlaybackPaused() {
        if (cacheService != null) {
            cacheService.setState(currentItem.getUri(), CacheState.PAUSED);
        }
    }

    protected void onPlaybackStopped() {
        // a stop with nothing played (the empty item) leaves the cache alone
        if (cacheService != null && currentItem.getUri().length() > 0) {
            cacheService.setState(currentItem.getUri(), CacheState.STOPPED);
        }
    }

    // hook: the track played to its end, so it starts from the beginning next time and is stopped
    protected void onPlaybackCompleted() {
        // Guarded by cacheReady like onProgressChanged, while the stop state set below needs only
        // the cache service.
        if (cacheReady && cacheService != null) {
            cacheService.setSavedPosition(currentItem.getUri(), 0);
        }
        onPlaybackStopped();
    }

    /**
     * A live stream plays only once its server says it is online (AudioServiceStreamListener);
     * anything else starts at once.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state is still Preparing here, so fetchStreamInfo picks AudioServiceStreamListener
        // and playback waits for it.
        if (currentItem.isLiveStream()) {
            fetchStreamInfo(currentItem.getUri());
        } else if (playbackBlocked) {
            // playbackBlocked was set when requestAudioFocus was refused in playCurrentItem; the
            // prepared player is reset and an error goes out instead.
            showError(getString(R.string.error_accessing_audio_file));
        } else {
            // The post gives one early position report 100 ms in; playbackTracker then reports
            // every second.
            handler.postDelayed(updateRunnable, 100);
            playbackTracker.start();
            startPlayback();
        }
    }

    /**
     * Plays the playlist's item TRACK_INDEX (default: the current one) from SEEK_TO, or from the
     * cache's saved position when the intent has none. The item already on only seeks, and
     * resumes when paused.
     */
    void play(Intent intent) {
        // Without PLAYER_TYPE the previous mode is kept.
        playerMode = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", playerMode);
        // Without TRACK_INDEX the playlist's current index is used; an index for which the
        // playlist gives a null item ends the call.
        int index = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", getCurrentIndex());
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        if (intent.hasExtra("com.mivorio.dev86290.app229509.extra.SEEK_TO")) {
            seekPosition = intent.getIntExtra("com.mivorio.dev86290.app229509.extra.SEEK_TO", 0);
        } else {
            // Without SEEK_TO the cache's saved position is used; a negative saved value is
            // clamped to 0, and with no cache service playback starts at 0.
            seekPosition = cacheService != null ? Math.max(cacheService.getSavedPosition(item.getUri()), 0) : 0;
        }
        // Only a prepared player counts as already on; the same item while unprepared falls
        // through and is prepared again. A resume from Paused goes through startPlayback and seeks
        // to the seekPosition just set, which with a ready cache is the saved position written at
        // most a second before the pause.
        if (index == getCurrentIndex() && item.matches(currentItem) && isPrepared()) {
            if (playbackState == PlaybackState.Paused) {
                playbackTracker.start();
                startPlayback();
            } else if (player.supports(PlayerAction.SEEK_TO)) {
                player.seekTo(seekPosition);
            }
            return;
        }
        // TRACK_CHANGED goes out only when the index really changes; playing the same index again
        // does not send it.
        if (index != getCurrentIndex()) {
            playlist.setCurrentIndex(index);
            Intent changed = new Intent("com.mivorio.dev86290.app229509.broadcast.TRACK_CHANGED");
            changed.addCategory(Intent.CATEGORY_DEFAULT);
            changed.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", index);
            sendBroadcast(changed);
        }
        currentItem = item;
        // A new item starts with a fresh count of failed resolves, which onResolveFinished
        // compares with the limit.
        resolveCount = 0;
        if (item.isLiveStream()) {
            // the list is read first; SourceResolveListener plays what it names. The previous
            // stream's song poll goes, or it would start this one before it is prepared.
            clearStreamInfoTask();
            streamSource = item.getMediaSource();
            if (player != null) {
                // Resetting leaves isPrepared false while the list resolves, and onResolveFinished
                // relies on that to decide whether the stream has failed.
                player.reset();
            }
            notificationTitle = getTrackTitle();
            // Set before resolving, so a status goes out at once and the notification becomes the
            // foreground one.
            setPlaybackState(PlaybackState.Preparing);
            resolveSource(streamSource.getSourceUrl());
        } else {
            // the last stream's re-resolve goes, or it would turn this item back into the stream
            clearResolveTask();
            streamSource = null;
            playCurrentItem();
        }
    }

    /**
     * Plays a URL given in extra.URL, outside the playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.URL");
        if (url == null || url.length() == 0) {
            return;
        }
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = url;
        builder.url = url;
        builder.name = url;
        currentItem = builder.build();
        streamSource = null;
        seekPosition = 0;
        playCurrentItem();
    }

    /**
     * Prepares the current item: its cached file when the cache service has it ready, its raw
     * resource or asset for a RESOURCE item (whose tags are then read), else its URL. A source
     * that is already on (a stream resolved again) is left playing.
     */
    void playCurrentItem() {
        String uri = currentItem.getUri();
        String path = uri;
        // The cached file is used only for non-stream items that the cache marks ready and whose
        // file still exists; otherwise the URI itself is played, so a deleted download falls back
        // to the network.
        if (!currentItem.isLiveStream() && cacheService != null && cacheService.isReady(uri)
                && new File(cacheService.getPath(uri)).exists()) {
            path = cacheService.getPath(uri);
        }
        // Stopped is excluded, so after a stop or an error the same source is prepared anew.
        if (player != null && path.equals(player.source) && playbackState != PlaybackState.Stopped) {
            return;
        }
        clearStreamInfoTask();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        handler.removeCallbacks(updateRunnable);
        playbackTracker.stop();
        // Focus is asked for before preparing; a refusal only sets playbackBlocked, which
        // onPrepared checks once the source is ready.
        requestAudioFocus();
        if (player == null) {
            player = new AudioPlayer(this);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            // reset clears source and prepared, so isPrepared stays false until the new
            // onPrepared.
            player.reset();
        }
        notificationTitle = getTrackTitle();
        try {
            if (currentItem.isResource()) {
                // getIdentifier returns 0 when no raw resource has that name, and the URI is then
                // opened as an asset path instead.
                int id = getResources().getIdentifier(uri, "raw", getPackageName());
                AssetFileDescriptor descriptor = id != 0 ? getResources().openRawResourceFd(id) : getAssets().openFd(uri);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                metadataTask = new MetadataExtractTask(new MetadataListener(this));
                // The same descriptor is handed to the tag task, which is kept in metadataTask so
                // that a new item or a stop can cancel it.
                metadataTask.execute((Object[]) new AssetFileDescriptor[] { descriptor });
            } else {
                player.setDataSource(path);
            }
            // Recorded only after setDataSource succeeded, so after a failure source stays null
            // from the reset.
            player.source = path;
            setPlaybackState(PlaybackState.Preparing);
            onSourceChanged(uri);
            // Preparation finishes asynchronously in AudioPlayer.onPrepared, which calls back into
            // onPrepared here.
            player.prepareAsync();
        } catch (IOException e) {
            // Any failure to open or prepare the source ends in showError, which stops playback
            // and reports the failure.
            showError(getString(R.string.error_accessing_audio_file));
        } catch (RuntimeException e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * Starts the prepared player at the pending position.
     */
    void startPlayback() {
        // A live stream has no duration, so supports is false and the pending seek is dropped;
        // either way seekPosition is cleared so that a later resume does not reuse it.
        if (seekPosition > 0 && player.supports(PlayerAction.SEEK_TO)) {
            player.seekTo(seekPosition);
        }
        seekPosition = 0;
        setPlaybackState(PlaybackState.Playing);
        startPlayer();
        if (currentItem.isLiveStream()) {
            // The state is now Playing, so the song-title polls scheduled here use
            // SongChangeListener in fetchStreamInfo.
            scheduleStreamInfo(currentItem.getId(), 0);
        }
        onPlaybackStarted();
    }

    // full volume, or low while another app lets us duck
    void startPlayer() {
        // The duck volume of 0.1 matches what onFocusLoss sets, so a start while ducked stays
        // quiet.
        float volume = audioFocus == AudioFocus.NoFocusCanDuck ? 0.1f : 1.0f;
        player.setVolume(volume, volume);
        player.start();
    }

    void pause() {
        // Only a playing player pauses; in any other state the call does nothing.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            handler.removeCallbacks(updateRunnable);
            playbackTracker.stop();
            clearStreamInfoTask();
            setPlaybackState(PlaybackState.Paused);
            onPlaybackPaused();
        }
    }

    // the next item of the playlist, or stop after the last
    void skip() {
        // With no playlist the current index is -1 and next is 0, and the null playlist leads to
        // stop.
        int next = getCurrentIndex() + 1;
        if (playlist != null && playlist.hasItem(next)) {
            Intent intent = new Intent(getPlayAction());
            intent.putExtra("com.mivorio.dev86290.app229509.extra.TRACK_INDEX", next);
            // The intent has no SEEK_TO, so the next item starts at its saved position.
            play(intent);
        } else {
            stop();
        }
    }

    void stop() {
        if (player != null) {
            player.reset();
        }
        handler.removeCallbacks(updateRunnable);
        playbackTracker.stop();
        clearStreamInfoTask();
        clearResolveTask();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        // Focus is forgotten so that the next playCurrentItem asks for it again.
        audioFocus = AudioFocus.NoFocusNoDuck;
        setPlaybackState(PlaybackState.Stopped);
        onPlaybackStopped();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotificationId());
        // stopSelf ends only the started state; while clients stay bound, the service keeps
        // running.
        stopSelf();
    }

    void rewind() {
        seekTo(0);
    }

    /**
     * Moves the prepared player (the new position goes out once the seek is done); before that,
     * sets where it will start.
     */
    void seekTo(int position) {
        // Before a prepare, or for a live stream, the position is kept in seekPosition and applied
        // only if startPlayback can seek.
        if (isPrepared() && player.supports(PlayerAction.SEEK_TO)) {
            player.seekTo(position);
        } else {
            seekPosition = position;
        }
    }

    void requestAudioFocus() {
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null) {
            // A refusal sets playbackBlocked and a later onFocusGain clears it; nothing is asked
            // while focus is already held.
            if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                audioFocus = AudioFocus.Focused;
                playbackBlocked = false;
            } else {
                playbackBlocked = true;
            }
        }
    }

    // a loss pauses, a loss that lets us duck lowers the volume
    @Override
    public void onFocusLoss(boolean canDuck) {
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (!canDuck) {
            pause();
        } else if (isPrepared()) {
            // Only the volume drops and playback continues; onFocusGain restores full volume.
            player.setVolume(0.1f, 0.1f);
        }
    }

    @Override
    public void onFocusGain() {
        audioFocus = AudioFocus.Focused;
        playbackBlocked = false;
        // A focus gain only restores the volume; a player paused by a loss stays paused until a
        // new PLAY.
        if (isPrepared()) {
            player.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Stops playback and tells the clients (ERROR with extra.ERROR_MESSAGE) and the notification.
     */
    void showError(String message) {
        // Unlike stop, focus is kept and the service is not stopped; setPlaybackState posts the
        // status text, and the message then replaces it in the same dismissible notification.
        Log.w(clientTag, message);
        if (player != null) {
            player.reset();
        }
        handler.removeCallbacks(updateRunnable);
        playbackTracker.stop();
        clearStreamInfoTask();
        clearResolveTask();
        setPlaybackState(PlaybackState.Stopped);
        Intent intent = new Intent("com.mivorio.dev86290.app229509.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
        updateNotification(message);
    }

    /**
     * Sets the state on the service and its playlist and broadcasts STATE_CHANGED.
     */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        Intent intent = new Intent("com.mivorio.dev86290.app229509.broadcast.STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.STATE", state.name());
        intent.putExtra("com.mivorio.dev86290.app229509.extra.PLAYER_TYPE", playerMode);
        // CURRENT_ITEM is the Parcelable item, or the empty item when nothing was played.
        intent.putExtra("com.mivorio.dev86290.app229509.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
        updateNotification(getStatusText());
    }

    // runs through AudioServiceUpdater: the position of the prepared player goes out
    void updateState() {
        if (isPrepared()) {
            // Positions are in ms from getCurrentPosition; the same value is sent in
            // POSITION_CHANGED and stored through onProgressChanged.
            int position = getPosition();
            Intent intent = new Intent("com.mivorio.dev86290.app229509.broadcast.POSITION_CHANGED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app229509.extra.FILE", currentItem.getUri());
            intent.putExtra("com.mivorio.dev86290.app229509.extra.SEEK_POSITION", position);
            sendBroadcast(intent);
            onProgressChanged(currentItem.getUri(), position);
        }
    }

    void setNotificationTitle(String title) {
        notificationTitle = title;
        updateNotification(getStatusText());
    }

    // the playlist's title of the item on, else the item's own
    String getTrackTitle() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        // The playlist's title is used only when its current item matches the one on; items from
        // playUrl, built outside the playlist, use their own title.
        return item != null && item.matches(currentItem) ? item.getTitle() : currentItem.getTitle();
    }

    // e.g. "Artist - Song (playing)"
    String getStatusText() {
        return currentItem.getTitle() + " (" + playbackState.name().toLowerCase(Locale.US) + ")";
    }

    /**
     * The notification is the foreground one while preparing or playing (the dismissible one is
     * then removed); otherwise it can be dismissed.
     */
    void updateNotification(String text) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(playbackState == PlaybackState.Playing ? android.R.drawable.ic_media_play
                        : android.R.drawable.ic_media_pause)
                .setContentTitle(notificationTitle)
                .setContentText(text)
                .getNotification();
        // stopForeground(true) removes the foreground notification before the dismissible one is
        // posted, so only one of them shows at a time.
        if (playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Playing) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotificationId());
            startForeground(getForegroundId(), notification);
        } else {
            stopForeground(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(getNotificationId(), notification);
        }
    }

    // the current item's title or address changed
    void notifyItemChanged() {
        Intent intent = new Intent("com.mivorio.dev86290.app229509.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    // reads the stream's server stats: before the start to see it is online, then its song titles
    void fetchStreamInfo(String url) {
        clearStreamInfoTask();
        // The listener is chosen by the state at fetch time, so a poll started after playback gets
        // SongChangeListener.
        streamInfoTask = new StreamInfoTask(playbackState == PlaybackState.Preparing
                ? new AudioServiceStreamListener(this) : new SongChangeListener(this));
        streamInfoTask.execute(url);
    }

    void resolveSource(String url) {
        // Any earlier resolve is cancelled first, so at most one resolve task or scheduled retry
        // exists.
        clearResolveTask();
        resolveTask = new SourceResolveTask(new SourceResolveListener(this), new StreamPlaylistLoader());
        resolveTask.execute(url);
    }

    void clearStreamInfoTask() {
        // Both the delayed runnable and a running task are cancelled, so no stale poll reaches a
        // new item.
        if (streamInfoRunnable != null) {
            handler.removeCallbacks(streamInfoRunnable);
            streamInfoRunnable = null;
        }
        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
    }

    void clearResolveTask() {
        if (resolveRunnable != null) {
            handler.removeCallbacks(resolveRunnable);
            resolveRunnable = null;
        }
        if (resolveTask != null) {
            resolveTask.cancel(true);
            resolveTask = null;
        }
    }

    // polls the stream info of item id, if it is still the current one
    void scheduleStreamInfo(String id, long delay) {
        clearStreamInfoTask();
        // The id check drops schedules made for an item that is no longer current.
        if (id.equals(currentItem.getId())) {
            streamInfoRunnable = new StreamInfoRunnable(this, currentItem.getUri());
            handler.postDelayed(streamInfoRunnable, delay);
        }
    }

    // resolves the list of item id again, if it is still the current stream
    void scheduleResolve(String id, long delay) {
        clearResolveTask();
        // streamSource is null for non-stream items, so a late schedule after switching to a file
        // does nothing.
        if (streamSource != null && id.equals(currentItem.getId())) {
            resolveRunnable = new ResolveSourceRunnable(this, streamSource.getSourceUrl());
            handler.postDelayed(resolveRunnable, delay);
        }
    }

    // after each resolve: once the retries are spent with nothing playing, the stream is given up
    void onResolveFinished() {
        // On a fast connection the limit is 5, so the error shows once resolveCount reaches 5 with
        // nothing prepared; on a slow connection it shows at 3.
        int maxResolves = NetworkState.isFastConnection(this) ? MAX_RESOLVES_FAST : MAX_RESOLVES_SLOW;
        if (resolveCount >= maxResolves && !isPrepared()) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    void onMetadataFinished() {
        metadataTask = null;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    // gives the playlist the index of the item on and the player's state, when the item is in it
    void refreshPlaylist() {
        // The null check sits in the loop condition, so a missing playlist, or an item that is not
        // in it, leaves the playlist unchanged.
        for (int i = 0; playlist != null && i < playlist.size(); i++) {
            if (playlist.getItem(i).matches(currentItem)) {
                playlist.setCurrentIndex(i);
                playlist.setPlaybackState(playbackState);
                return;
            }
        }
    }

    void setClientTag(String tag) {
        clientTag = tag;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    int getCurrentIndex() {
        // -1 when no playlist is set.
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    // ms, -1 when nothing is prepared
    int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    // the PLAYER_TYPE of the last PLAY (2 = podcast)
    int getPlayerMode() {
        return playerMode;
    }

    boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    boolean isPrepared() {
        return player != null && player.prepared;
    }

    // playing from the network rather than a file
    boolean isStreaming() {
        // True only for a network URL source; a cached file, a resource or no source at all counts
        // as not streaming.
        return player != null && URLUtil.isNetworkUrl(player.source);
    }

    boolean isPlayingLocalFile() {
        return player != null && player.source != null && !URLUtil.isNetworkUrl(player.source);
    }

    // before a new PLAY: the stream's resolve count and blocked flag start over
    void reset() {
        resolveCount = 0;
        playbackBlocked = false;
    }

    // an active player keeps running when its clients unbind
    void setActive(boolean active) {
        if (active) {
            // Starting itself with no action keeps the service alive after its clients unbind, and
            // onStartCommand ignores the intent without an action.
            startService(new Intent(this, getClass()));
        } else {
            stopSelf();
        }
    }

    void setCacheReady(boolean ready) {
        cacheReady = ready;
    }
}
