/*
 * Keeps a cached "longitude latitude" string for the device, which the ad request body reads. A
 * single instance is created when the class loads. If a LocationManager is available, it schedules
 * a repeating LocationRefreshTask every hour, which calls refreshLocation to update the cache from
 * the last known fix. Until that happens, getCoordinates returns "0 0".
 */
package com.jallatix.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

final class LocationHelper {

   private LocationRefreshTask locationRefresher;
   private String coordinates;

   /**
    * Created eagerly at class load, so AppEnvironment.appContext must already be set when
    * LocationHelper is first touched.
    */
   private static LocationHelper instance = new LocationHelper();

   public static LocationHelper getInstance() {
      return LocationHelper.instance;
   }

   @Override
   protected void finalize() throws Throwable {
      TaskScheduler.getInstance().cancel(this.locationRefresher);
      super.finalize();
   }

   private LocationHelper() {
      LocationManager locationManager = (LocationManager) AppEnvironment.appContext.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager != null) {
         this.locationRefresher = new LocationRefreshTask();
         this.locationRefresher.intervalSeconds = 3600L;
         TaskScheduler.getInstance().schedule(this.locationRefresher);
      }
      this.coordinates = "0 0";
   }

   public void refreshLocation() {
      // Does nothing unless the "enablelocation" config is true.
      if (!((Boolean) ConfigManager.getInstance().getConfig("enablelocation")))
         return;

      LocationManager locationManager = (LocationManager) AppEnvironment.appContext.getSystemService(Context.LOCATION_SERVICE);
      Criteria criteria = new Criteria();
      // Passing true limits the choice to enabled providers; null means none is enabled, and the
      // old value is kept.
      String providerName = locationManager.getBestProvider(criteria, true);
      if (providerName != null) {
         // Reads only the cached last fix without asking for a new one, and a null result keeps
         // the previous value; longitude 116.4 with latitude 39.9 is stored as "116.4 39.9".
         Location location = locationManager.getLastKnownLocation(providerName);
         if (location != null) {
            StringBuilder coordinate = new StringBuilder();
            coordinate.append(location.getLongitude());
            coordinate.append(" ");
            coordinate.append(location.getLatitude());
            this.coordinates = coordinate.toString();
         }
      }
   }

   public String getCoordinates() {
      return this.coordinates;
   }
}
