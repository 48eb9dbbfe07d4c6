/*
 * Gives the shadow LocationManager an enabled GPS provider with a known last fix, and registers a
 * config with enablelocation on for the app id located. It then starts the SDK. The coordinates
 * must still read 0 0 once the config has arrived, and may change only later; the test waits up to
 * a minute for that.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Coordinates are refreshed from the device's location only while the config's enablelocation is on. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void coordinatesFollowTheDeviceOnlyWhileEnabled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(121.5);
		here.setLatitude(31.25);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		StandIns.configure("located", "{\"enablelocation\": true}");

		JallaTixManager.getInstance().initialize(app);
		AppEnvironment.appId = "located";
		runUntil(() -> ConfigManager.getInstance().getConfig("pid") != null);
		// Right after the config arrives, the coordinates are still the 0 0 placeholder.
		assertEquals("0 0", LocationHelper.getInstance().getCoordinates());

		runUntil(Duration.ofMinutes(1), () -> !"0 0".equals(LocationHelper.getInstance().getCoordinates()));
		// Longitude comes first, then latitude, separated by one space.
		assertEquals("121.5 31.25", LocationHelper.getInstance().getCoordinates());
	}
}
