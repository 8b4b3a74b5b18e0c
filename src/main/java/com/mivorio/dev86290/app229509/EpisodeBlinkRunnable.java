package com.mivorio.dev86290.app229509;

import android.view.View;

final class EpisodeBlinkRunnable
  implements Runnable
{
  final Podcast3384_Episode episode;

  EpisodeBlinkRunnable(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  /**
   * Each run flips the time label's visibility. showTimeNext holds the state applied next.
   */
  @Override
  public final void run()
  {
    if (this.episode.currentTimeText != null)
    {
      if (this.episode.showTimeNext)
        this.episode.currentTimeText.setVisibility(View.VISIBLE);
      else
        this.episode.currentTimeText.setVisibility(View.INVISIBLE);
      this.episode.showTimeNext = !this.episode.showTimeNext;
    }
  }
}
