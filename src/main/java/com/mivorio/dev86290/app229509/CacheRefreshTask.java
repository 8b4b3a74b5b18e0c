/*
 * Checks every playlist item's cache record against storage, network and player state in the
 * background, then refreshes the list if anything changed. doInBackground clears the downloaded
 * flag on files that can no longer be found. It starts downloads for queued items and moves the
 * item being played into PLAYING, STREAMING or PAUSED, stopping stale ones. It returns whether any
 * record was written, and onPostExecute uses that to notify the host's list adapter.
 */
package com.mivorio.dev86290.app229509;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
  final Podcast3384 podcast;

  public CacheRefreshTask(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    if ((this.podcast.playlist != null) && (this.podcast.cacheService != null))
    {
      String storageState = Environment.getExternalStorageState();
      // Read-only media still counts as mounted, because the check only needs to find cached
      // files, not write them.
      boolean mounted = (Environment.MEDIA_MOUNTED.equals(storageState)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState));
      boolean networkAvailable = NetworkState.isConnected(this.podcast);
      if (this.podcast.audioService != null)
      {
        // When the service holds another playlist, an empty item is used as the current one, so no
        // item here matches it.
        boolean isCurrentPlaylist = this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.podcast.playlist.size();
        changed = false;
        // Cancelling stops the loop early, and changed then covers only the items already checked.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.podcast.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrentItem = item.matches(currentItem);
            if (this.podcast.cacheService.isCached(url))
            {
              CacheItem cacheItem = this.podcast.cacheService.getCacheItem(url);
              // A record marked downloaded is reset when storage is not mounted or the cached file
              // is no longer present.
              if ((cacheItem.isDownloaded()) && ((!mounted) || (!this.podcast.isCachedFilePresent(url))))
              {
                this.podcast.cacheService.setDownloaded(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Queued items start downloading only if they are downloadable and not local; the
              // else branch tests only PLAYING or STREAMING, so a queued item is never stopped
              // here.
              if ((networkAvailable) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getMediaSource().isLocal()))
                  this.podcast.cacheService.download(item.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                this.podcast.cacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not the item is cached, so while the player is playing or
            // paused the current item's state is rewritten on every pass and changed becomes true.
            if ((isCurrentPlaylist) && (isCurrentItem))
            {
              if (this.podcast.audioService.isPlaying())
              {
                if (this.podcast.audioService.isStreaming())
                {
                  this.podcast.cacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.podcast.cacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.podcast.audioService.isPaused())
              {
                this.podcast.cacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no player bound, only downloaded flags are checked and play states are left as they
        // are.
        int count = this.podcast.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.podcast.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.podcast.cacheService.isCached(url)) && (this.podcast.cacheService.getCacheItem(url).isDownloaded()) && ((!mounted) || (!this.podcast.isCachedFilePresent(url))))
            {
              this.podcast.cacheService.setDownloaded(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else if (this.podcast.playlist != null)
    {
      AudioCacheService service = this.podcast.cacheService;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // A cancelled task leaves the adapter alone even if records were changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
