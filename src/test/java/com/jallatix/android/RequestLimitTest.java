/*
 * Sets intervalcountlimit to 1 for the app id limited and shows two banners eleven seconds apart.
 * It then finishes loading both pages and expects three events in total. That count must hold
 * through five more seconds of main-looper time, and only after that may both banners report
 * update.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** intervalcountlimit in the remote config holds back requests past the limit in ten seconds. */
@RunWith(RobolectricTestRunner.class)
public class RequestLimitTest {

	@Test
	public void intervalcountlimitHoldsRequestsBackUntilTheNextRefresh() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerTest.Heard heard = new BannerTest.Heard();
		BannerTest.Heard other = new BannerTest.Heard();
		JallaTixManager.getInstance().initialize(activity);
		AppEnvironment.appId = "limited";
		StandIns.configure("limited", "{\"intervalcountlimit\": 1}");
		runUntil(() -> "limited".equals(ConfigManager.getInstance().getConfig("pid")));
		JallaTixAdBanner first = new JallaTixAdBanner(activity, "Pub 3", null, null);
		first.setJallaTixAdViewListener(heard);
		runUntil(() -> heard.events.contains("show"));
		// Eleven seconds of main-looper time carry past the ten-second window, so the second
		// banner's first request is not counted against the first's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		JallaTixAdBanner second = new JallaTixAdBanner(activity, "Pub 4", null, null);
		second.setJallaTixAdViewListener(other);
		runUntil(() -> other.events.contains("show"));

		BannerTest.loaded(first.frontWebView);
		BannerTest.loaded(second.frontWebView);
		// Gives the loaded pages a moment to report; the expected total is three events across
		// both listeners.
		runUntil(Duration.ofMillis(100), () -> heard.events.size() + other.events.size() == 3);

		// Advances the main looper one second at a time, with real sleeps between, so background
		// threads can act on each step. No new event may arrive during these five seconds.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		assertEquals(3, heard.events.size() + other.events.size());
		runUntil(() -> heard.events.contains("update") && other.events.contains("update"));
	}
}
