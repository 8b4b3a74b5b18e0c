/*
 * Handles drags on the episode seek bar. The player is sought only when it is on this episode, but
 * the time label and the cache's saved position are always updated.
 */
package com.mivorio.dev86290.app229509;

import android.widget.SeekBar;

final class SeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Podcast3384_Episode episode;

  SeekListener(Podcast3384_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made in code, such as the once-a-second updater's setProgress, have fromUser false
    // and are ignored.
    if ((fromUser) && (this.episode.audioService != null))
    {
      // only seek the player when it is playing this episode
      if ((this.episode.playlist != null) && (this.episode.playlist.isSame(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex))
        this.episode.audioService.seekTo(progress);
      this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
      if (this.episode.cacheService != null)
        this.episode.cacheService.setSavedPosition(this.episode.getCurrentFile(), progress);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
