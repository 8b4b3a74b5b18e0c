/*
 * Sets the episode screen's status icon from the player when it is playing or paused, and
 * otherwise from the cache record of the current file.
 */
package com.mivorio.dev86290.app229509;

final class CacheStateRunnable
  implements Runnable
{
  final Podcast3384_Episode$AudioCacheServiceReceiver receiver;

  CacheStateRunnable(Podcast3384_Episode$AudioCacheServiceReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void run()
  {
    if (this.receiver.episode.audioService != null)
    {
      if (this.receiver.episode.audioService.isPlaying())
        this.receiver.episode.setStatusIcon(CacheState.PLAYING);
      else if (this.receiver.episode.audioService.isPaused())
        this.receiver.episode.setStatusIcon(CacheState.PAUSED);
      else if (this.receiver.episode.cacheService != null)
        this.receiver.episode.setStatusIcon(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentFile()));
    }
    else if (this.receiver.episode.cacheService != null)
    {
      this.receiver.episode.setStatusIcon(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentFile()));
    }
    // The menu items refresh even when neither service is bound and the icon was left unchanged.
    this.receiver.episode.updateMenuItems();
  }
}
