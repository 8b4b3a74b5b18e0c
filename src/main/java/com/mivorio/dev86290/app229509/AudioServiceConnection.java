package com.mivorio.dev86290.app229509;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the owning AudioService's cacheService and cacheServiceBound in step: both are set
 * together on connect and cleared together on disconnect.
 */
final class AudioServiceConnection implements ServiceConnection {
   // cached reference to the service
   final AudioService service;

   // construct for given enclosing service
   AudioServiceConnection(AudioService service) {
      this.service = service;
   }

   // callback after we've connected to the cache service
   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      // save the connected service and we're good to go
      CacheBinder binder = (CacheBinder)service;
      // Assumes the binder is a CacheBinder; any other binder type throws ClassCastException here.
      this.service.cacheService = (AudioCacheService) binder.getService();
      this.service.cacheServiceBound = true;
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      // save that we're disconnected from the service
      service.cacheServiceBound = false;
      service.cacheService = null;
   }
}
