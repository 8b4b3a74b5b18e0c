/*
 * Keeps static lifecycle state for the screens: create and resume record the front activity,
 * resume, suspend and pause set whether it is resumed, and start and stop count the started
 * activities.
 */
package com.mivorio.dev86290.app229509;

import android.app.Activity;

/**
 * Follows the screens' lifecycle: which activity is in front and how many are started.
 */
final class ActivityTracker {
   private static Activity current;
   private static int started = 0;
   private static boolean resumed = false;

   static void create(Activity activity)
   {
      current = activity;
   }

   static void start()
   {
      started++;
   }

   static void resume(Activity activity)
   {
      current = activity;
      resumed = true;
   }

   static void suspend()
   {
      resumed = false;
   }

   static void pause()
   {
      resumed = false;
   }

   static void stop()
   {
      // The count never goes below zero, so an extra stop leaves it at 0.
      if (started > 0) {
         started--;
      }
   }

   // the activity leaves through back: drop it unless another one took its place
   static void handleBack(Activity activity)
   {
      if (current == activity) {
         current = null;
      }
   }
}
