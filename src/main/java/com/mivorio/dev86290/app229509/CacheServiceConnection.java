/*
 * Connects the list screen to the cache service. On connect it stores the service and loads the
 * shared cache file. If the player holds the same playlist, it marks the player's cache ready. It
 * then gives the service to the list adapter and starts a cache state refresh. On disconnect it
 * clears the bound flag, cancels that refresh and detaches the adapter.
 */
package com.mivorio.dev86290.app229509;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Podcast3384 podcast;

  CacheServiceConnection(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.podcast.cacheService = (AudioCacheService)((CacheBinder)binder).getService();
    this.podcast.cacheBound = true;
    this.podcast.cacheService.requestCacheFile("Podcast3384_cache.dat");
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist())))
      this.podcast.audioService.setCacheReady(true);
    PodcastListAdapter adapter = (PodcastListAdapter)this.podcast.getListAdapter();
    if (adapter != null)
      adapter.setCacheService(this.podcast.cacheService);
    this.podcast.refreshCacheStates();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.podcast.cacheBound = false;
    this.podcast.cancelCacheRefresh();
    PodcastListAdapter adapter = (PodcastListAdapter)this.podcast.getListAdapter();
    if (adapter != null)
      adapter.setCacheService(null);
  }
}
