/*
 * Repeating timed task that refreshes LocationHelper's coordinates; its interval starts at 0, and
 * LocationHelper sets it to 3600 seconds before scheduling.
 */
package com.jallatix.android;

final class LocationRefreshTask extends TimedTask {

   LocationRefreshTask() {
      this.repeating = true;
      this.intervalSeconds = 0L;
   }

   @Override
   public void run() {
      LocationHelper.getInstance().refreshLocation();
   }

}
