/*
 * Static helpers that tie the activity list in the app's resources to a Sherlock action bar:
 * matching the running activity to its position in R.array.activity_classes, reading the entry at
 * that position in R.array.activity_titles, building a list-mode navigation dropdown from those
 * titles, and handling the shared options menu. Both arrays are read by position, so an index from
 * one is used as an index into the other; if their lengths or order differ, titles come out wrong
 * or empty.
 */
package com.mivorio.dev86290.app229509;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class NavigationHelper {
   // locate the currently-being-shown activity in the navigation list
   static int indexOfCurrentActivity(Context context)
   {
      // compare our class name to the list of activities
      String[] activities = context.getResources().getStringArray(R.array.activity_classes);
      // The context must be the activity itself, since its runtime class name is compared with the
      // package name plus each entry; for package p and entry Player the match is p.Player.
      String name = context.getClass().getName();
      String packageName = context.getPackageName() + ".";
      // Stays -1 when no entry matches, which setupActivitySpinner's assertion rejects.
      int index = -1;
      int count = 0;
      for (String activity : activities) {
         if (name.equals(packageName + activity)) {
            index = count;
            break;
         }
         count++;
      }
      return index;
   }

   // fetch the titles for the navigation list
   static String getActivityTitle(Context context, int index)
   {
      String title = "";
      String[] titles = context.getResources().getStringArray(R.array.activity_titles);
      // Negative or too-large indexes, such as -1 from indexOfCurrentActivity, give an empty title
      // instead of throwing.
      if (titles != null && index >= 0 && index < titles.length) {
         title = titles[index];
      }
      return title;
   }

   // build fully-qualified class name from simple name
   static String getActivityClassName(Context context, String simpleName)
   {
      String packageName = context.getPackageName() + ".";
      String className = "";
      for (String s : context.getResources().getStringArray(R.array.activity_classes)) {
         // The match ignores case, but the entry's own spelling goes into the result; there is no
         // break, so the last matching entry wins, and no match returns an empty string.
         if (simpleName.equalsIgnoreCase(s)) {
            className = packageName + s;
         }
      }
      return className;
   }

   // select the given index in a Sherlock navigation spinner (dropdown list)
   static void selectNavigationItem(ActionBar bar, int position)
   {
      if (bar != null) {
         bar.setSelectedNavigationItem(position);
      }
   }

   // set the action bar title
   static void setBarTitle(ActionBar bar, String text)
   {
      if (bar != null) {
         bar.setTitle(text);
      }
   }

   // configure the home button and whether the title is shown
   static void configureHomeButton(ActionBar bar, boolean showTitle)
   {
      if (bar != null) {
         bar.setDisplayShowHomeEnabled(true);
         bar.setHomeButtonEnabled(true);
         bar.setDisplayShowCustomEnabled(false);
         bar.setDisplayHomeAsUpEnabled(true);
         // Up is turned on and then straight off, so the up caret stays hidden while the home
         // button stays clickable.
         bar.setDisplayHomeAsUpEnabled(false);
         bar.setDisplayShowTitleEnabled(showTitle);
      }
   }

   // common helper for building options menus
   static void inflateOptionsMenu(MenuInflater inflater, Menu menu)
   {
      // activities with preferences
      inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
      // build the menu
      inflater.inflate(R.menu.default_options_menu, menu);
   }

   // common helper for handling options menu clicks
   static boolean onOptionsItemSelected(Activity activity, MenuItem item)
   {
      boolean handled = false;
      switch (item.getItemId()) {
         case R.id.preferences:
            Intent intent = new Intent(activity, MivorioPreferencesActivity.class);
            // CLEAR_TOP brings back a preferences activity already in the task, closing the
            // activities above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            handled = true;
            break;

         case R.id.about:
            // Asks for managed dialog id 0; the activity's onCreateDialog decides what that id
            // shows.
            activity.showDialog(0);
            handled = true;
            break;

         case android.R.id.home:
            Intent launcherIntent = getLauncherIntent(activity);
            // With no launcher intent, home is left unhandled, for example when the launcher
            // activity is already showing.
            if (launcherIntent != null) {
               activity.startActivity(launcherIntent);
               handled = true;
            } else {
               // our intent is bad, do nothing
            }
            break;
      }
      return handled;
   }

   /**
    * Returns null when the launcher name resource is empty, the class is missing or is not an
    * Activity, or the current activity already is the launcher.
    */
   private static Intent getLauncherIntent(Context context) {
      Intent launcherIntent = null;

      String packageName = context.getPackageName();
      String currentName = context.getClass().getName();
      String launcherActivity = context.getResources().getString(R.string.activity_launcher_name);
      if (!launcherActivity.equals("")) {
         launcherActivity = packageName + "." + launcherActivity;
         try {
            // The simple name is prefixed with the app's package name, so the launcher class must
            // sit directly in that package.
            Class<?> launcherClass = Class.forName(launcherActivity);
            if (Activity.class.isAssignableFrom(launcherClass)) {
               if (!currentName.equals(launcherClass.getName())) {
                  launcherIntent = new Intent(context, launcherClass);
                  launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               }
            }
         } catch (ClassNotFoundException e) {
            e.printStackTrace();
         }
      }

      return launcherIntent;
   }

   // build the dropdown navigation list
   static void setupActivitySpinner(ActionBar bar, int currentIndex)
   {
      // junit's Assert throws AssertionFailedError on a negative index, such as -1 when the
      // current activity is not listed.
      Assert.assertTrue(currentIndex >= 0);  // we should never ask to setup with invalid input
      if (bar != null) {
         Context themedContext = bar.getThemedContext();
         // The bar's themed context styles the dropdown to match the action bar, and the same item
         // layout is used for the closed spinner and for its open list.
         ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(themedContext,
               R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
         adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
         bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
         // The callback is handed the themed context, the starting index and the bar.
         bar.setListNavigationCallbacks(adapter, new NavigationCallback(themedContext, currentIndex, bar));
      }
   }
}
