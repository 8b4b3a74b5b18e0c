package com.mivorio.dev86290.app229509;

final class BlinkRunnable
  implements Runnable
{
  final Podcast3384 podcast;

  BlinkRunnable(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  /**
   * Flips the time label between visible (0) and invisible (4) on each run. The initialized field
   * holds the state applied next.
   */
  @Override
  public final void run()
  {
    if (this.podcast.currentTimeView != null)
    {
      if (this.podcast.initialized)
        this.podcast.currentTimeView.setVisibility(0);
      else
        this.podcast.currentTimeView.setVisibility(4);
      this.podcast.initialized = !this.podcast.initialized;
    }
  }
}
