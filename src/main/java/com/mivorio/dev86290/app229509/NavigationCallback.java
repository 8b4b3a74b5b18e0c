/*
 * Starts the activity for an entry picked in the action bar list. The entry is looked up through
 * R.array.activity_classes and NavigationHelper. The selection is then put back on the entry of
 * the screen that owns the list.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Listens to the action bar's activity list: picking another entry starts that activity, and the
 * list goes back to showing the current one.
 */
final class NavigationCallback implements ActionBar.OnNavigationListener {
   final Context context;
   final int currentIndex;
   final ActionBar bar;

   NavigationCallback(Context context, int currentIndex, ActionBar bar)
   {
      this.context = context;
      this.currentIndex = currentIndex;
      this.bar = bar;
   }

   @Override
   public boolean onNavigationItemSelected(int itemPosition, long itemId)
   {
      // Picking the current entry does nothing.
      if (itemPosition != currentIndex) {
         String[] activities = context.getResources().getStringArray(R.array.activity_classes);
         // An index outside the array, or an empty class name, starts nothing, but the selection
         // is still restored.
         if (itemPosition >= 0 && itemPosition < activities.length) {
            String className = NavigationHelper.getActivityClassName(context, activities[itemPosition]);
            if (className.length() > 0) {
               Intent intent = new Intent();
               intent.setClassName(context, className);
               // With CLEAR_TOP, if the target already runs in the task, the activities above it
               // are closed instead of a new copy being stacked.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               context.startActivity(intent);
            }
         }
         NavigationHelper.selectNavigationItem(bar, currentIndex);
      }
      // Every pick is reported as handled.
      return true;
   }
}
