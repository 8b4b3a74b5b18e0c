/*
 * Once a second while the player plays, copies its position into the list screen's seek bar and
 * time label.
 */
package com.mivorio.dev86290.app229509;

final class ProgressUpdater
  implements Runnable
{
  final Podcast3384 podcast;

  ProgressUpdater(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    if (this.podcast.audioService != null)
    {
      if (this.podcast.seekBar != null)
      {
        int position = this.podcast.audioService.getPosition();
        // A position of -1 is still passed to the bar unchanged, while the label shows 0:00.
        if (position != -1)
        {
          this.podcast.seekBar.setProgress(position);
          this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
        }
        else
        {
          this.podcast.seekBar.setProgress(position);
          this.podcast.setCurrentTime("0:00");
        }
        if (this.podcast.audioService.isPlaying())
          this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
      }
    }
  }
}
