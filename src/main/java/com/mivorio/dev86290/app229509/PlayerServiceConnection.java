/*
 * Connects the list screen to the player service and reconciles playlists. An equivalent service
 * playlist replaces the local one and is handed to the adapter. An empty or missing one receives
 * the local playlist. A non-empty, non-equivalent service playlist is left untouched. Cache states
 * refresh afterwards, and the options menu is rebuilt even if no playlist was set.
 */
package com.mivorio.dev86290.app229509;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
  implements ServiceConnection
{
  final Podcast3384 podcast;

  PlayerServiceConnection(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.podcast.audioService = (AudioService)((CacheBinder)binder).getService();
    this.podcast.playerBound = true;
    if ((this.podcast.playlist != null) && (this.podcast.audioService != null))
    {
      Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Both branches that touch the service refresh its playlist first and then tag it with
        // this screen's service tag.
        if (this.podcast.playlist.isEquivalent(servicePlaylist))
        {
          this.podcast.playlist = servicePlaylist;
          this.podcast.audioService.refreshPlaylist();
          this.podcast.audioService.setClientTag(Podcast3384.getServiceTag());
          PodcastListAdapter adapter = (PodcastListAdapter)this.podcast.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // the service has nothing loaded yet, so hand it this playlist
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.refreshPlaylist();
        this.podcast.audioService.setClientTag(Podcast3384.getServiceTag());
      }
      this.podcast.refreshCacheStates();
    }
    this.podcast.invalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.podcast.playerBound = false;
  }
}
