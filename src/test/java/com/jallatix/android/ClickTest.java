/*
 * Drives AdClickHandler as the banner page's JavaScript would. It checks which intent, service or
 * dialog each action starts, and which event codes reach the track host for each ad id. Tracking
 * arrives from separate threads, so events() polls the track host's log and sorts what it finds
 * before comparing.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clicks from the banner page: what each action starts, and the events it sends to the track host. */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {

	/**
	 * Created fresh for each test in setUp. It is both the context given to the SDK and the
	 * activity whose started intents and services are inspected.
	 */
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixManager.getInstance().initialize(activity);
	}

	/** The event types the track host got for this ad id, sorted: each is sent on its own thread. */
	static String events(String adid, int count) throws Exception {
		StringBuilder found = new StringBuilder();
		runUntil(() -> {
			// Reset on every poll because the tracked list is read again from its start each time.
			found.setLength(0);
			JSONArray tracked = StandIns.tracked("trc.adtrack.example");
			for (int i = 0; i < tracked.length(); i++) {
				JSONObject query = tracked.getJSONObject(i);
				if (adid.equals(query.optString("adid"))) {
					// A query without an event field is still counted, by its ver value.
					found.append(query.optString("event", query.getString("ver"))).append(' ');
				}
			}
			// Stops when exactly count codes are found. The length check matters because an empty
			// string trimmed and split gives one element, [""], which would otherwise match a
			// count of 1.
			return found.toString().trim().split(" +", -1).length == count && found.length() > 0;
		});
		// Sorting removes the dependence on which thread's request reached the host first, so 5
		// then 2 compares equal to 2 5.
		String[] types = found.toString().trim().split(" +");
		java.util.Arrays.sort(types);
		return String.join(" ", types);
	}

	@Test
	public void landingPageClickOpensTheCachedPageInJallaTixActivity() throws Exception {
		BannerTest.Heard heard = new BannerTest.Heard();
		JallaTixAdBanner banner = new JallaTixAdBanner(activity, "clicker", null, "cd");
		banner.setJallaTixAdViewListener(heard);
		// The page is read only after the listener heard show, so the front web view holds the
		// rendered ad.
		runUntil(() -> heard.events.contains("show"));
		String page = BannerTest.page(banner.frontWebView);
		AdClickHandler ad = (AdClickHandler) shadowOf(banner.frontWebView).getJavascriptInterface("ad");

		// Pulls the argument of the page's clickAd('...') call out of the HTML with a regex and
		// hands it to the handler, as the page's own click would. (?s) lets .* cross line breaks.
		ad.clickAd(page.replaceAll("(?s).*clickAd\\('([^']*)'\\).*", "$1"));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(JallaTixActivity.class.getName(), intent.getComponent().getClassName());
		JallaTixActivity landing = Robolectric.buildActivity(JallaTixActivity.class, intent).setup().get();
		AdBridgeWebView view = (AdBridgeWebView) ((android.view.ViewGroup) landing.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(intent.getStringExtra("lpg"), shadowOf(view).getLastLoadedUrl());
		assertTrue(intent.getStringExtra("lpg").startsWith("file://"));
		// A landing-page click sends exactly one event, code 2.
		assertEquals("2", events(intent.getStringExtra("adid"), 1));
	}

	@Test
	public void eachActionStartsItsIntentAndSendsItsEvents() throws Exception {
		AdClickHandler ad = new AdClickHandler(activity);
		ad.publisherId = "pub";
		Environment.getExternalStorageDirectory().mkdirs();

		// action=2 with an .apk lpg starts a service rather than an activity. The service's
		// ExtraData carries action 0 and the file name taken from the end of the URL.
		ad.clickAd("action=2&adid=apk&lpg=http://sdk-host.example/apk/game.apk");
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(0, service.getBundleExtra("ExtraData").getInt("action"));
		assertEquals("game.apk", service.getBundleExtra("ExtraData").getString("name"));

		ad.clickAd("action=3&adid=call&tip=Call%3F&lpg=tel://123");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

		// The same action from onWebClickAd, without a tip, opens ACTION_DIAL directly.
		ad.onWebClickAd("action=3&adid=webcall&lpg=tel://456");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		ad.clickAd("action=4&adid=open&lpg=http%3A%2F%2Fexample.org%2F");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://example.org/", open.getDataString());

		// Two impressions with the same ad id are both tracked, so duplicates are not merged. The
		// JSON array is URL-encoded, as the page passes it.
		ad.impressiontrack(URLEncoder.encode(
				"[{\"adgroupid\":\"g\",\"adid\":\"shown\"},{\"adgroupid\":\"g\",\"adid\":\"shown\"}]"));

		assertEquals("2", events("apk", 1));
		// The confirmed call sends codes 2 and 5, while the direct web call sends 5 and 8.
		assertEquals("2 5", events("call", 2));
		assertEquals("5 8", events("webcall", 2));
		assertEquals("2", events("open", 1));
		assertEquals("M1_03 M1_03", events("shown", 2));
	}
}
