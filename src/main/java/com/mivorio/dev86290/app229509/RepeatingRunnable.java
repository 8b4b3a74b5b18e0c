/*
 * Runs the owning RepeatingTask's task, then reposts itself on the owner's handler after
 * intervalMs, looping until that pending post is removed.
 */
package com.mivorio.dev86290.app229509;

final class RepeatingRunnable implements Runnable
{
   // cached reference to the task
   final RepeatingTask owner;

   RepeatingRunnable(RepeatingTask owner)
   {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if (owner.task != null) {
         owner.task.run();
         owner.handler.postDelayed(owner.repeater, owner.intervalMs);
      }
   }
}
