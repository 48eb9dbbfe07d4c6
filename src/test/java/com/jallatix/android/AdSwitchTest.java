/*
 * Uses BannerTest's Heard and loaded helpers. The app id and its remote config are set after the
 * manager is initialized and before the banner is built. The activity is destroyed through its
 * ActivityController, so the banner goes through the activity's end.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** With adswitch off in the remote config, a shown banner is hidden on its next refresh, and torn down with its activity. */
@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {

	@Test
	public void adswitchOffHidesTheBanner() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		BannerTest.Heard heard = new BannerTest.Heard();
		JallaTixManager.getInstance().initialize(activity);
		AppEnvironment.appId = "switched-off";
		StandIns.configure("switched-off", "{\"adswitch\": false}");
		JallaTixAdBanner banner = new JallaTixAdBanner(activity, "Pub 2", null, null);
		banner.setJallaTixAdViewListener(heard);
		runUntil(() -> heard.events.contains("show"));
		// The front page is reported finished, the state a shown banner reaches, before the test
		// waits for the hide.
		BannerTest.loaded(banner.frontWebView);

		runUntil(() -> heard.events.contains("hide"));
		assertNull(banner.frontWebView);
		// Once the activity is destroyed, the banner clears viewSwitcher.
		controller.destroy();
		runUntil(() -> banner.viewSwitcher == null);
	}
}
