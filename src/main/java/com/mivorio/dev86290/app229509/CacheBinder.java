/*
 * A Binder that carries a Service reference, so a client bound in the same process can call
 * getService and reach that service object directly instead of going through IPC.
 */
package com.mivorio.dev86290.app229509;

import android.app.Service;
import android.os.Binder;

/**
 * The local binder that the app's services return from onBind: it hands the service itself to the
 * client in the same process.
 */
public class CacheBinder extends Binder {
   private final Service service;

   public CacheBinder(Service service) {
      this.service = service;
   }

   public Service getService() {
      return service;
   }
}
