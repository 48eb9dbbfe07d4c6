package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** intervalcountlimit in the remote config holds back requests past the limit in ten seconds. */
@RunWith(RobolectricTestRunner.class)
public class RequestLimitTest {

	@Test
	public void intervalcountlimitHoldsRequestsBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerTest.Heard heard = new BannerTest.Heard();
		BannerTest.Heard other = new BannerTest.Heard();
		JallaTixManager.getInstance().initialize(activity);
		AppEnvironment.appId = "limited";
		StandIns.configure("limited", "{\"intervalcountlimit\": 1}");
		runUntil(() -> "limited".equals(ConfigManager.getInstance().getConfig("pid")));

		new JallaTixAdBanner(activity, "Pub 3", null, null).setJallaTixAdViewListener(heard);
		JallaTixAdBanner held = new JallaTixAdBanner(activity, "Pub 4", null, null);
		held.setJallaTixAdViewListener(other);
		runUntil(() -> heard.events.contains("show"));

		assertTrue(other.events.isEmpty());
		assertNull(held.frontWebView);
	}
}
