/*
 * Clears showingTrackInfo on the host when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev86290.app229509;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final Podcast3384 podcast;

  CancelListener(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.podcast.showingTrackInfo = false;
  }
}
