/*
 * Every analytics call depends on a cached flag read from the default shared preferences, and is
 * passed to the AnalyticsTracker singleton only while that flag is set. initialize must run first:
 * until then the flag is false and all tracking calls are dropped. sessionStarted makes initialize
 * start the tracker only once, until stopSession clears it.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static front of AnalyticsTracker. The on/off setting is the "analytics_enabled" preference of
 * MivorioPreferencesActivity (on until the user turns it off); while it is off nothing is passed on.
 */
final class Analytics {
   // key of the setting in the default shared preferences (res/xml/mivorio_preferences.xml)
   static final String PREF_ENABLED = "analytics_enabled";

   private static boolean enabled = false;
   private static boolean sessionStarted = false;

   // read the setting and start the tracker once per session
   static void initialize(Context context)
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // A missing key reads as true, so a fresh install tracks until the setting is stored as
      // false.
      enabled = prefs.getBoolean(PREF_ENABLED, true);
      if (enabled && !sessionStarted) {
         AnalyticsTracker.getInstance().start(context);
         sessionStarted = true;
      }
   }

   static void trackEvent(String category, String action, String label)
   {
      if (enabled) {
         AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
      }
   }

   static void trackPageView(Context context, String page)
   {
      if (enabled) {
         AnalyticsTracker.getInstance().trackScreen(page);
      }
   }

   // the next initialize starts a new session
   static void stopSession(Context context)
   {
      sessionStarted = false;
   }

   // the about dialog tells about the statistics while they are collected
   static boolean shouldShowOptInNotice(Context context)
   {
      return enabled;
   }

   static boolean isEnabled()
   {
      return enabled;
   }

   // stores the setting and passes it to the tracker
   static void setEnabled(Context context, boolean on)
   {
      enabled = on;
      if (context != null) {
         // commit writes synchronously; with a null context only the in-memory flag and the
         // tracker change, and the next initialize reads the stored value again.
         PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_ENABLED, on).commit();
      }
      AnalyticsTracker.getInstance().setOptOut(!on);
   }
}
