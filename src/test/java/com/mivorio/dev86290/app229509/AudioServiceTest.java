package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev86290.app229509.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void bind() {
        IntentFilter filter = new IntentFilter();
        for (String b : "STATE_CHANGED POSITION_CHANGED TRACK_CHANGED ERROR NOW_PLAYING_TEXT_CHANGED".split(" ")) {
            filter.addAction(P + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        ServiceHost.offer(P + "AudioCache.action.START");
        ServiceHost.offer(P + "audio.action.START");
        app.bindService(new Intent(P + "audio.action.START").setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((CacheBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(ServiceHost.waitFor(() -> service != null && service.cacheServiceBound, 2000));
        playlist = new PlaylistExpander("pl", "Podcast").withResources(new String[] { "http://host/1.mp3", "http://host/2.mp3" },
                new String[] { "One", "Two" }, new String[] { "", "" }, new String[] { "URI", "URI" }).build();
        service.setPlaylist(playlist);
    }

    private static void media(String source, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private void send(String action, int track, Integer seekTo) {
        Intent intent = new Intent(P + "audio.action." + action).setPackage(app.getPackageName());
        if (track >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", track).putExtra(P + "extra.PLAYER_TYPE", 2);
        }
        if (seekTo != null) {
            intent.putExtra(P + "extra.SEEK_TO", seekTo.intValue());
        }
        app.startService(intent);
        ServiceHost.deliver();
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "broadcast." + broadcast)) {
                found = intent;
            }
        }
        return found;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPreparesSeeksAndReportsTheTrack() {
        media("http://host/2.mp3", 60000);
        send("PLAY", 1, 5000);
        assertTrue(ServiceHost.waitFor(service::isPlaying, 2000));
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent playing = last("STATE_CHANGED");
        assertEquals(2, playing.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("http://host/2.mp3", ((AudioItem) playing.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUri());
        assertTrue(service.isStreaming());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        advance(2000);
        Intent position = last("POSITION_CHANGED");
        assertEquals("http://host/2.mp3", position.getStringExtra(P + "extra.FILE"));
        assertTrue(position.getIntExtra(P + "extra.SEEK_POSITION", 0) >= 6000);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Two", shadowOf(notification).getContentTitle().toString());
    }
}
