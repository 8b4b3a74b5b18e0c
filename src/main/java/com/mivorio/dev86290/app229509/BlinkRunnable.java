package com.mivorio.dev86290.app229509;

import android.view.View;

final class BlinkRunnable
  implements Runnable
{
  final Podcast3384 podcast;

  BlinkRunnable(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  /**
   * Flips the time label between visible and invisible on each run. The showTimeNext field
   * holds the state applied next.
   */
  @Override
  public final void run()
  {
    if (this.podcast.currentTimeView != null)
    {
      if (this.podcast.showTimeNext)
        this.podcast.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
      this.podcast.showTimeNext = !this.podcast.showTimeNext;
    }
  }
}
