/*
 * Static checks on the active network and on external storage, for any caller that has a Context.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks shared by the cache, the player and the banners.
 */
public final class NetworkState {
   /**
    * Never instantiated; every member is static.
    */
   private NetworkState() {
   }

   private static NetworkInfo activeNetwork(Context context) {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Having no connectivity service and having no active network both end up as not connected.
      return manager == null ? null : manager.getActiveNetworkInfo();
   }

   // true when a network is connected
   public static boolean isConnected(Context context) {
      NetworkInfo info = activeNetwork(context);
      return info != null && info.isConnected();
   }

   // true when connected over Wi-Fi or Ethernet
   public static boolean isFastConnection(Context context) {
      NetworkInfo info = activeNetwork(context);
      // Mobile data, and any other network type, counts as not fast.
      return info != null && info.isConnected()
            && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
   }

   // true when external storage is mounted for reading and writing
   public static boolean isExternalStorageAvailable() {
      // A card that is read-only, missing or shared returns false.
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }
}
