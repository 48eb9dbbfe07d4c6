/*
 * Runs ration types through AlveLinLayout, mostly as a pair of the same type. The first ration,
 * picked by weight, has an empty key; the second, reached by rollover, has key k<type>. Listener
 * events, the layout's children and state read back from the network classes show which ad was
 * requested and shown.
 */
package com.alvelin;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdManager;
import com.fractalist.sdk.ad.manager.FtadManager;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.StandIns;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every network this project carries, run through AlveLinLayout on the SDK and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A layout whose first ration, by weight, has no key; the second, by priority, has one. */
	AlveLinLayout run(int type, int adType, MediationTest.Heard heard, String event) throws Exception {
		// Weight 1 against 0 makes fail the pick, and priority 2 puts ok next in rollover.
		// Network-side checks compare against the key k<type>.
		String rations = "{\"nid\": \"fail\", \"type\": " + type + ", \"key\": \"\", \"weight\": 1, \"priority\": 1},"
				+ "{\"nid\": \"ok\", \"type\": " + type + ", \"key\": \"k" + type + "\", \"weight\": 0, \"priority\": 2}";
		// A cycle of 600 rather than 2 keeps a second round from arriving while the test reads
		// events.
		AlveLinLayout layout = MediationTest.layout(activity, "app-" + UUID.randomUUID(), adType, 600, heard,
				rations);
		runUntil(() -> heard.events.contains(event));
		return layout;
	}

	@Test
	public void eachNetworkRollsOverFromAFailureToItsAd() throws Exception {
		// Each type must show an ad from the keyed ration after the keyless one fails.
		int[] types = { 1, 7, 9, 27, 45, 48, 54, 18, 21, 25, 29, 44, 50, 51, 52 };
		for (int type : types) {
			// A new Heard for each type keeps events from the previous layout out of the count.
			MediationTest.Heard heard = new MediationTest.Heard();
			AlveLinLayout layout = run(type, 1, heard, "receive");

			assertEquals("type " + type, "[request, request, receive]", heard.events.toString());
			assertEquals(1, layout.getChildCount());
		}
	}

	@Test
	public void caseeWithoutThePhoneStateRightRollsOver() throws Exception {
		// Without the READ_PHONE_STATE permission, type 25 fails even with its key, so both
		// rations fail and the layout reports failed.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		MediationTest.Heard heard = new MediationTest.Heard();

		run(25, 1, heard, "failed");
		assertEquals("[request, request, failed]", heard.events.toString());
	}

	@Test
	public void rotationStopsTheFractalAdItReplaces() throws Exception {
		MediationTest.Heard heard = new MediationTest.Heard();
		// The default cycle of 2 makes the layout rotate. After the second receive only one
		// FtadManager is started, so the ad that was replaced has been stopped.
		MediationTest.layout(activity, "app-" + UUID.randomUUID(), 1, heard,
				"{\"nid\": \"f\", \"type\": 50, \"key\": \"k50\", \"weight\": 1, \"priority\": 1}");

		runUntil(() -> heard.count("receive") == 2);
		assertEquals(1, FtadManager.startedManagers());
	}

	@Test
	public void jallaTixRationShowsAJallaTixBanner() throws Exception {
		MediationTest.Heard heard = new MediationTest.Heard();
		// Type 31 with key alvelinpub is shown as a JallaTixAdBanner child.
		AlveLinLayout layout = MediationTest.layout(activity, "app-" + UUID.randomUUID(), 1, 600, heard,
				"{\"nid\": \"j\", \"type\": 31, \"key\": \"alvelinpub\", \"weight\": 1, \"priority\": 1}");

		runUntil(() -> heard.events.contains("receive"));
		assertTrue(layout.getChildAt(0) instanceof JallaTixAdBanner);
	}

	@Test
	public void fullScreenAdsShowAdChinasCloseButtonClosesItAndVideoGetsItsAdspace() throws Exception {
		String key = "app-" + UUID.randomUUID();
		// A type 7 ration under adType 6 is shown first. The wait on counts holds until both its
		// request and its impression are recorded.
		MediationTest.layout(activity, key, 6, 600, new MediationTest.Heard(),
				"{\"nid\": \"gs\", \"type\": 7, \"key\": \"k7\", \"weight\": 1, \"priority\": 1}");
		runUntil(() -> StandIns.counts(key).equals("gs request, gs impression"));

		MediationTest.Heard heard = new MediationTest.Heard();
		// Type 21 under adType 6 stores its key as FullScreenAdspaceId, shows a full-screen ad and
		// adds a close ImageButton as the only child. A touch on that button removes it and ends
		// the ad.
		AlveLinLayout layout = run(21, 6, heard, "request");
		runUntil(() -> layout.getChildCount() == 1);
		assertEquals("k21", AdManager.getSetting("FullScreenAdspaceId"));
		assertTrue(AdEngine.getAdEngine().isShowingFullScreenAd());
		ImageButton close = (ImageButton) layout.getChildAt(0);

		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0, layout.getChildCount());
		assertFalse(AdEngine.getAdEngine().isShowingFullScreenAd());

		MediationTest.Heard video = new MediationTest.Heard();
		// Under adType 7, the same type stores its key as VideoAdspaceId instead.
		MediationTest.layout(activity, "app-" + UUID.randomUUID(), 7, 600, video,
				"{\"nid\": \"v\", \"type\": 21, \"key\": \"video-space\", \"weight\": 1, \"priority\": 1}");
		runUntil(() -> video.events.contains("request"));
		assertEquals("video-space", AdManager.getSetting("VideoAdspaceId"));
	}
}
