/*
 * Once a track's metadata arrives, copies its tags into the Podcast3384 activity's track info
 * fields and builds their text. It then removes dialog 3, shows dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev86290.app229509;

final class TrackInfoMetadataListener
  implements MetadataCallback
{
  final Podcast3384 podcast;
  final AudioItem item;

  TrackInfoMetadataListener(Podcast3384 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  /**
   * Fills the track info dialog from media metadata. Null metadata blanks the artist, album and
   * year.
   */
  @Override
  public final void onMetadataReady(TrackMetadata metadata)
  {
    this.podcast.removeDialog(3);
    this.podcast.clearTrackInfoTask();
    // Title and description always come from the item, whatever the metadata holds.
    this.podcast.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.podcast.trackInfoArtist = metadata.getArtist();
      this.podcast.trackInfoAlbum = metadata.getAlbum();
      this.podcast.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    // Media metadata carries no stream stats, so the Shoutcast text is always empty.
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    // Runs after every field is set, so the text it prepares sees this call's values.
    this.podcast.prepareTrackInfoText();
    this.podcast.showingTrackInfo = true;
    this.podcast.releaseTrackInfoResources();
    // showingTrackInfo is already true when the dialog is shown.
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
  }
}
