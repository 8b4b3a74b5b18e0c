package com.mivorio.dev86290.app229509;

import android.os.Handler;

// runs a task repeatedly on a handler
public final class RepeatingTask {
   Handler handler;
   Runnable task;
   boolean running;
   int intervalMs = 500;  // 500 milliseconds between updates

   Runnable repeater;

   /**
    * A null task leaves repeater null, so nothing can be scheduled; the Handler binds to the
    * constructing thread's Looper.
    */
   public RepeatingTask(Runnable task)
   {
      if (task != null) {
         this.task = task;
         this.repeater = new RepeatingRunnable(this);
      }
      handler = new Handler();
   }

   // runs the task now and then every intervalMs until stop()
   public void start() {
      if (repeater != null && !running) {
         running = true;
         handler.post(repeater);
      }
   }

   // removes the pending run
   public void stop() {
      running = false;
      if (repeater != null) {
         handler.removeCallbacks(repeater);
      }
   }
}
