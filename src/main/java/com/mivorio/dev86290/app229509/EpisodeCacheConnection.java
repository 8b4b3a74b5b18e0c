/*
 * Connects the episode screen to the cache service, loads the shared cache file and shows the
 * status of the track at trackIndex. The saved position is restored only when the player is not on
 * that track. This way a live player position is not replaced by the stored one.
 */
package com.mivorio.dev86290.app229509;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection
  implements ServiceConnection
{
  final Podcast3384_Episode episode;

  EpisodeCacheConnection(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.episode.cacheService = ((AudioCacheService)((CacheBinder)binder).getService());
    this.episode.cacheBound = true;
    if (this.episode.cacheService != null)
    {
      this.episode.cacheService.requestCacheFile("Podcast3384_cache.dat");
      if (this.episode.playlist != null)
      {
        AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
        if (item != null)
        {
          this.episode.updateStatus(item.getUri());
          if ((this.episode.audioService == null) || (!this.episode.playlist.isSame(this.episode.audioService.getPlaylist())) || (this.episode.audioService.getCurrentIndex() != this.episode.trackIndex))
            this.episode.restoreProgress(item.getUri());
        }
        this.episode.updateMenuItems();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.episode.cacheBound = false;
    // Nulling the reference makes the seek listener and the status runnable skip cache work, since
    // both test it for null.
    this.episode.cacheService = null;
  }
}
