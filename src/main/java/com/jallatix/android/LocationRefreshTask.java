package com.jallatix.android;

final class LocationRefreshTask extends TimedTask {

   LocationRefreshTask() {
      this.repeating = true;
      this.intervalMillis = 0L;
   }

   @Override
   public void run() {
      LocationHelper.getInstance().refreshLocation();
   }

}
