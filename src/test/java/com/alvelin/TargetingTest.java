/*
 * Sets every AlveLinTargeting value once, then shows a single-ration layout for types 1, 29 and
 * 21. From each network's own objects it reads what arrived: the AdRequest of the AdView child,
 * the user fields of the DomobAdView child, and AdManager's settings.
 */
package com.alvelin;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adchina.android.ads.AdManager;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import cn.domob.android.ads.DomobAdView;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the app sets in AlveLinTargeting reaches the networks whose adapters read it. */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

	/**
	 * Key k and weight 1 make a single ration. The layout is returned after receive, so its first
	 * child is the network's view.
	 */
	static AlveLinLayout shown(Activity activity, int type) throws Exception {
		MediationTest.Heard heard = new MediationTest.Heard();
		AlveLinLayout layout = MediationTest.layout(activity, "app-" + UUID.randomUUID(), 1, heard,
				"{\"nid\": \"n\", \"type\": " + type + ", \"key\": \"k\", \"weight\": 1, \"priority\": 1}");
		runUntil(() -> heard.events.contains("receive"));
		return layout;
	}

	@Test
	public void targetingReachesTheAdaptersThatReadIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlveLinTargeting.setGender(AlveLinTargeting.Gender.FEMALE);
		// GregorianCalendar months count from 0, so month 4 is May and the birthday reads
		// 19900517.
		AlveLinTargeting.setBirthDate(new GregorianCalendar(1990, 4, 17));
		AlveLinTargeting.setKeywordSet(Collections.singleton("basketball"));
		AlveLinTargeting.setPostalCode("200000");
		AlveLinTargeting.setAppName("Court");

		AdRequest request = ((AdView) shown(activity, 1).getChildAt(0)).getRequest();
		assertEquals(AdRequest.Gender.FEMALE, request.getGender());
		assertEquals("19900517", request.getBirthday());
		assertEquals(Collections.singleton("basketball"), request.getKeywords());

		DomobAdView domob = (DomobAdView) shown(activity, 29).getChildAt(0);
		assertEquals("female", domob.getUserGender());
		assertEquals("200000", domob.getUserPostcode());

		// Type 21 leaves its values in AdManager's settings rather than in a view, so the returned
		// layout is not used.
		shown(activity, 21);
		assertEquals("Court", AdManager.getSetting("AppName"));
		// A keyword set of one word arrives as just that word.
		assertEquals("basketball", AdManager.getSetting("ContentTargeting"));
		assertEquals("19900517", AdManager.getSetting("Birthday"));
		assertEquals("200000", AdManager.getSetting("PostalCode"));
	}
}
