package com.mivorio.dev86290.app229509;

import android.view.View;

/**
 * Told by a banner when its network has nothing to show, so the next network can take its place.
 */
public interface AdFallbackListener {
   // start the next search from the first network again
   void resetFallbackIndex();

   // show the next network's banner in place of the given view
   void loadNextNetwork(View view);
}
