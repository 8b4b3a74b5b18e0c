/*
 * Swaps a view for a freshly inflated layout at the same position in its parent, and gives the new
 * view the old view's layout parameters.
 */
package com.mivorio.dev86290.app229509;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Puts a banner layout in place of an existing view.
 */
final class AdViewRenderer {
   private AdViewRenderer() {
   }

   // inflates the layout into the old view's place in its parent; null when the old view has no parent
   static View inflate(final View view, final int layoutId) {
      final ViewParent parent = view.getParent();
      if (!(parent instanceof ViewGroup)) {
         return null;
      }
      final ViewGroup group = (ViewGroup) parent;
      // attachToRoot is false, so the parent only supplies layout parameters; the view is added by
      // hand at the old index below.
      final View newView = LayoutInflater.from(view.getContext()).inflate(layoutId, group, false);
      final int index = group.indexOfChild(view);
      group.removeViewAt(index);
      group.addView(newView, index, view.getLayoutParams());
      return newView;
   }
}
