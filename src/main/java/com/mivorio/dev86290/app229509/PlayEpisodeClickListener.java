/*
 * On click, plays the episode's current track in its play mode and logs a play event.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;

final class PlayEpisodeClickListener
  implements View.OnClickListener
{
  final Podcast3384_Episode episode;

  private PlayEpisodeClickListener(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored and only selects this constructor over the private one.
   */
  PlayEpisodeClickListener(Podcast3384_Episode episode, byte unused)
  {
    this(episode);
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.playCurrent(this.episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast3384");
  }
}
