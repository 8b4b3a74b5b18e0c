/*
 * Polls the player once a second while it plays and copies its position into the episode's seek
 * bar and time label.
 */
package com.mivorio.dev86290.app229509;

final class EpisodeProgressUpdater
  implements Runnable
{
  final Podcast3384_Episode episode;

  EpisodeProgressUpdater(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void run()
  {
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      if ((this.episode.playlist != null) && (this.episode.playlist.isSame(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex))
      {
        int position = this.episode.audioService.getPosition();
        // A position of zero or below shows 0:00 with the bar at the start.
        if (position > 0)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTime("0:00");
        }
      }
      // It reschedules even when the player is on another track, so the loop ends only once
      // playback stops; a paused player gets one update and no further posts.
      if (this.episode.audioService.isPlaying())
        this.episode.seekBar.postDelayed(this.episode.seekRunnable, 1000L);
    }
  }
}
