/*
 * Runs when track info cannot be fetched: removes dialog 3 and shows a long toast saying so.
 */
package com.mivorio.dev86290.app229509;

import android.widget.Toast;

final class TrackInfoErrorToast
  implements Runnable
{
  final Podcast3384 podcast;

  TrackInfoErrorToast(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // Dialog 3 is closed first.
    Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
