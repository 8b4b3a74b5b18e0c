/*
 * Receives stream details for an item and shows them in the track-info dialog, replacing progress
 * dialog 3 with dialog 2.
 */
package com.mivorio.dev86290.app229509;

final class StreamInfoListener
  implements SongCallback
{
  final Podcast3384 podcast;
  final AudioItem item;

  StreamInfoListener(Podcast3384 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.podcast.removeDialog(3);
    this.podcast.clearTrackInfoTask();
    // Null or the empty info falls back to the item title with no stream text.
    if ((streamInfo == null) || (streamInfo == StreamInfo.empty()))
    {
      this.podcast.trackInfoTitle = this.item.getTitle();
      this.podcast.trackInfoShoutcast = "";
    }
    else
    {
      String separator = System.getProperty("line.separator");
      // With a song title present, the text is the item title, two line separators, then the song
      // title.
      if (streamInfo.getSongTitle().length() > 0)
        this.podcast.trackInfoTitle = (this.item.getTitle() + separator + separator + streamInfo.getSongTitle());
      else
        this.podcast.trackInfoTitle = this.item.getTitle();
      // Any nonzero status counts as online.
      String status = streamInfo.getStatus() != 0 ? "Status: online" : "Status: offline";
      this.podcast.trackInfoShoutcast = (status + separator + "Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" + separator + "Peak Listeners: " + streamInfo.getPeakListeners() + separator + "Max Listeners: " + streamInfo.getMaxListeners() + separator + "Bitrate: " + streamInfo.getBitrate());
    }
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.prepareTrackInfoText();
    this.podcast.showingTrackInfo = true;
    // Unlike the error path, resources are released only after the text is prepared.
    this.podcast.releaseTrackInfoResources();
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
  }
}
