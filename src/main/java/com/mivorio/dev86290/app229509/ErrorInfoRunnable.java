/*
 * Fallback when track info cannot be read. It closes dialog 3, drops the task and its resources,
 * fills only the title and description from the item and blanks the other fields. It then sets the
 * showing flag, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev86290.app229509;

final class ErrorInfoRunnable
  implements Runnable
{
  final Podcast3384 podcast;
  final AudioItem item;

  ErrorInfoRunnable(Podcast3384 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    this.podcast.clearTrackInfoTask();
    this.podcast.releaseTrackInfoResources();
    this.podcast.trackInfoTitle = this.item.getTitle();
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.prepareTrackInfoText();
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
