/*
 * On the grid's first global layout, this marks Flickr2946 as laid out and hands it the adapter it
 * already stores. Later layouts do nothing.
 */
package com.mivorio.dev86290.app229509;

import android.view.ViewTreeObserver;

final class GridLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final Flickr2946 flickr;

  GridLayoutListener(Flickr2946 flickr)
  {
    this.flickr = flickr;
  }

  @Override
  public final void onGlobalLayout()
  {
    // On the first layout the grid may take an adapter: one that arrived earlier is attached now.
    if (!this.flickr.laidOut) {
      // The flag is set before the call, so a layout pass that onAdapterChanged sets off finds it
      // set and does not attach the adapter again.
      this.flickr.laidOut = true;
      this.flickr.onAdapterChanged(this.flickr.adapter);
    }
  }
}
