/*
 * Any button press on the dialog clears showingTrackInfo on the host, whichever button was chosen.
 */
package com.mivorio.dev86290.app229509;

import android.content.DialogInterface;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Podcast3384 podcast;

  DialogClickListener(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.podcast.showingTrackInfo = false;
  }
}
