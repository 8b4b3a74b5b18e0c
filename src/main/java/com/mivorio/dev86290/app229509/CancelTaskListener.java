/*
 * When the dialog is cancelled, it interrupts any running track-info task, frees its resources,
 * forgets the task and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev86290.app229509;

import android.content.DialogInterface;

final class CancelTaskListener
  implements DialogInterface.OnCancelListener
{
  final Podcast3384 podcast;

  CancelTaskListener(Podcast3384 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.podcast.trackInfoTask != null)
    {
      this.podcast.trackInfoTask.cancel(true);
      this.podcast.releaseTrackInfoResources();
      this.podcast.clearTrackInfoTask();
      this.podcast.removeDialog(3);
    }
  }
}
