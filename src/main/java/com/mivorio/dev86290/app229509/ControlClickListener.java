/*
 * Click handler that pauses playback on the episode screen.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;

final class ControlClickListener
  implements View.OnClickListener
{
  final Podcast3384_Episode episode;

  private ControlClickListener(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored and only selects this constructor, which forwards to the private
   * one.
   */
  ControlClickListener(Podcast3384_Episode episode, byte unused)
  {
    this(episode);
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.pausePlayback();
  }
}
