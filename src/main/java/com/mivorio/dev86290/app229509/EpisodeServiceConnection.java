/*
 * Connects the episode screen to the player service and reconciles the two playlists. If the
 * screen has a playlist, an equivalent service playlist replaces it. A different one is replaced
 * by the local playlist only when the service is not preparing, playing or paused, and an empty
 * service always receives the local one. With no local playlist, the screen adopts the service's
 * playlist when the player mode is 2 and this class owns it. It then loads that playlist's current
 * track.
 */
package com.mivorio.dev86290.app229509;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection
  implements ServiceConnection
{
  final Podcast3384_Episode episode;

  EpisodeServiceConnection(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.episode.audioService = ((AudioService)((CacheBinder)binder).getService());
    if (this.episode.audioService != null)
    {
      this.episode.serviceBound = true;
      this.episode.updateSeekBar();
      if (this.episode.playlist != null)
      {
        Playlist servicePlaylist = this.episode.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          // Adopting the service's own instance keeps later isSame checks in the seek and progress
          // callbacks true.
          if (this.episode.playlist.isEquivalent(servicePlaylist))
          {
            this.episode.playlist = servicePlaylist;
          }
          else if ((servicePlaylist.getPlaybackState() != PlaybackState.Preparing) && (servicePlaylist.getPlaybackState() != PlaybackState.Playing) && (servicePlaylist.getPlaybackState() != PlaybackState.Paused))
          {
            this.episode.audioService.setPlaylist(this.episode.playlist);
            this.episode.audioService.refreshPlaylist();
          }
        }
        else
        {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.refreshPlaylist();
        }
        this.episode.invalidateOptionsMenu();
        // The blink ticker restarts only for a paused player that is on this exact track.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused))
        {
          AudioItem item = this.episode.playlist.getCurrentItem();
          if ((item != null) && (item.matches(this.episode.audioService.getCurrentItem())))
            this.episode.startBlinkTicker();
        }
      }
      else
      {
        Playlist servicePlaylist = this.episode.audioService.getPlaylist();
        // Ownership matches on the exact class name, or on the owner name appearing inside it.
        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (this.episode.audioService.getPlayerMode() == 2))
        {
          String className = this.episode.getClass().getName();
          if ((className.equals(servicePlaylist.getOwnerClassName())) || (className.contains(servicePlaylist.getOwnerName())))
          {
            this.episode.playlist = servicePlaylist;
            // The track loaded is whichever index the service playlist is currently on.
            this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.episode.serviceBound = false;
    // Nulling the reference makes the progress updater and seek listener stop driving the player.
    this.episode.audioService = null;
  }
}
