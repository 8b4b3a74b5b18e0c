/*
 * Scrolls the given view to the host's saved track-info vertical offset, with x kept at zero.
 */
package com.mivorio.dev86290.app229509;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Podcast3384 podcast;
  final ScrollView scrollView;

  ScrollRunnable(Podcast3384 podcast, ScrollView scrollView)
  {
    this.podcast = podcast;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
