package com.mivorio.dev86290.app229509;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Every view lookup below is null-checked, so a layout lacking any of these IDs still inflates and
 * shows.
 */
final class AboutDialogHelper {
   // helper for creating and displaying an About dialog
   static AlertDialog createAboutDialog(Context context) {
      // use passed-in context for strings
      String title = String.format("About %s", context.getString(R.string.app_name));

      // use AboutDialog style via a contextwrapper
      ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
      // Inflating through the themed wrapper is what applies the AboutDialog style; the builder
      // uses the same wrapper so the frame matches.
      View view = View.inflate(contextWrapper, R.layout.about_dialog, null);

      // set 'version name' string on layout
      TextView appVersion = (TextView)view.findViewById(R.id.app_version);
      if (appVersion != null) {
         // The text goes through Html.fromHtml, so the string resource may carry markup around the
         // version name.
         appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
      }

      // set 'developed by' string on layout, make it clickable
      TextView appDeveloper = (TextView)view.findViewById(R.id.app_developer);
      if (appDeveloper != null) {
         // Without LinkMovementMethod, links in the HTML text would not respond to taps.
         appDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
         appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
         appDeveloper.setVisibility(View.VISIBLE);
      }

      // show the separator, hide the branding views
      View separator  = view.findViewById(R.id.about_separator);
      if (separator != null) separator.setVisibility(View.VISIBLE);
      View aboutMivorio  = view.findViewById(R.id.about_mivorio);
      if (aboutMivorio != null) aboutMivorio.setVisibility(View.GONE);
      View logo  = view.findViewById(R.id.mivorio_logo);
      if (logo != null) logo.setVisibility(View.GONE);
      View banner = view.findViewById(R.id.mivorio_banner);
      if (banner != null) banner.setVisibility(View.GONE);
      final View analyticsNotice = view.findViewById(R.id.analytics_notice);
      if (analyticsNotice != null) {
         // let Analytics tell us if it may have the opt-in notice to show or not
         analyticsNotice.setVisibility(Analytics.shouldShowOptInNotice(context) ? View.VISIBLE : View.GONE);
      }

      // send an Analytics event that 'About' has been shown
      Analytics.trackEvent("About Dialog", "Shown", null);

      // build AlertDialog via Builder
      return new AlertDialog.Builder(contextWrapper)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
   }

   /**
    * Re-evaluates the opt-in notice on an already built dialog; while Analytics is disabled it
    * leaves the notice as it was.
    */
   static void updateAnalyticsNotice(Dialog dialog) {
      if (Analytics.isEnabled()) {
         final View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
         if (analyticsNotice != null) {
            // let Analytics tell us if it may have the opt-in notice to show or not
            analyticsNotice.setVisibility(Analytics.shouldShowOptInNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
         }
      }
   }

   // helper for getting the 'App Version' number from the manifest at runtime
   private static String getAppVersion(Context context) {
      String versionName = "";
      PackageManager packageManager = context.getPackageManager();
      try {
         // A NameNotFoundException is swallowed, so the caller gets the empty initial value
         // instead of an error.
         PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         versionName = packageInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
      }
      return versionName;
   }
}
