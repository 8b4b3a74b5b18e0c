/*
 * An AudioService for the soundboard that supplies its own binder, notification id 1, foreground
 * id 2 and a set of action strings. onStartCommand dispatches each incoming intent to play, pause,
 * skip, stop, rewind or playUrl by comparing its action. The service returns START_NOT_STICKY, so
 * the system does not recreate it after killing it. When a player finishes preparing, the state
 * becomes Playing and the notification title is updated before playback starts. Playing while a
 * sound is already playing seeks that sound back to 0 first, so a repeated tap restarts it. The
 * source, progress and playback callbacks are left empty.
 */
package com.mivorio.dev86290.app229509;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	public IBinder onBind(Intent intent) {
		return new SoundboardBinder(this);
	}

	@Override
	int getNotificationId() {
		return 1;
	}
	
	@Override
	int getForegroundId(){
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app229509.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app229509.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app229509.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app229509.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app229509.soundboard.action.REWIND";
	}

	@Override
	protected final void onSourceChanged(String mediaUrl) {
		
	}

	@Override
	protected final void onProgressChanged(String mediaUrl, long newProgress) {
		
	}

	@Override
	protected final void onPlaybackStarted() {
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackCompleted() {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state and the title are set before startPlayer, so the notification already shows
		// "(playing)" when sound begins.
		setPlaybackState(PlaybackState.Playing);
		setNotificationTitle(getTrackTitle() + " (playing)");
		startPlayer();
	}
	
	@Override
	final void play(Intent intent) {
		// restart the current sound from the beginning if it is already playing
		if(playbackState == PlaybackState.Playing && player != null) {
			// Seeking happens only when the player reports SEEK_TO support; otherwise super.play
			// runs with the position unchanged.
			if(player.supports(PlayerAction.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.play(intent);
	}

	@Override
	final void requestAudioFocus() {
		// Focus is requested only when it is not already held and a helper exists. A refused
		// request leaves audioFocus as it was, so a later call tries again.
		if (this.audioFocus != AudioFocus.Focused && audioFocusHelper != null) {
			if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
				this.audioFocus = AudioFocus.Focused;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.PLAY")) {
			play(intent);
		} else if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.PAUSE")) {
			pause();
		} else if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.SKIP")) {
			skip();
		} else if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.STOP")) {
			stop();
		} else if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.REWIND")) {
			rewind();
		} else if (action.equals("com.mivorio.dev86290.app229509.soundboard.action.URL")) {
			playUrl(intent);
		}

		return Service.START_NOT_STICKY;
	}

}
