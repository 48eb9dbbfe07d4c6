/*
 * Builds an AlveLinLayout on a Robolectric activity from a rations config written through
 * configureLayout. It then follows the listener events and the per-key counts to check the ration
 * pick, the rollover, click reporting and the retry after a full failure.
 */
package com.alvelin;

import static com.jallatix.android.StandIns.configureLayout;
import static com.jallatix.android.StandIns.counts;
import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AlveLinLayout mediates: a ration by weight, rollover by priority, rotation, clicks. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

	/**
	 * Keeps each listener callback as a string, in call order. The list is copy-on-write so the
	 * test can read it while callbacks are still adding to it.
	 */
	public static final class Heard implements AlveLinListener {
		public final List<String> events = new CopyOnWriteArrayList<String>();

		public void onRequestAd() {
			events.add("request");
		}

		public void onReceiveAd() {
			events.add("receive");
		}

		public void onFailedReceiveAd() {
			events.add("failed");
		}

		public void onClickAd() {
			events.add("click");
		}

		public void onCloseAd() {
			events.add("close");
		}

		/**
		 * Not recorded, since no test here waits for it.
		 */
		public void onCloseMogoDialog() {
		}

		public long count(String event) {
			return events.stream().filter(event::equals).count();
		}
	}

	Activity activity;
	Heard heard = new Heard();
	/**
	 * Each test gets a fresh key, so configuration and counts left by other tests do not mix in.
	 */
	String key = "app-" + UUID.randomUUID();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A layout for the key, on the activity's screen, once the rations are configured. */
	public static AlveLinLayout layout(Activity activity, String key, int adType, AlveLinListener listener,
			String rations) throws Exception {
		// A cycle time of 2 applies unless the caller passes its own.
		return layout(activity, key, adType, 2, listener, rations);
	}

	public static AlveLinLayout layout(Activity activity, String key, int adType, int cycle,
			AlveLinListener listener, String rations) throws Exception {
		// The rations string is spliced into the array as raw JSON, so callers pass objects joined
		// by commas. The config is written before the layout is constructed.
		configureLayout(key, "{\"extra\": {\"cycle_time\": " + cycle + ", \"bg_red\": 10}, \"rations\": ["
				+ rations + "]}");
		AlveLinLayout layout = new AlveLinLayout(activity, key, adType);
		layout.setAlveLinListener(listener);
		activity.setContentView(layout);
		return layout;
	}

	@Test
	public void failingAndUnknownNetworksRollOverToTheNextAdWhoseClickIsCounted() throws Exception {
		// custom holds all the weight, so it is picked first. The two weight-0 rations are reached
		// only by rollover: unknown at priority 2 before inmobi at 3.
		AlveLinLayout layout = layout(activity, key, 1, heard,
				"{\"nid\": \"custom\", \"type\": 9, \"key\": \"\", \"weight\": 100, \"priority\": 1},"
						+ "{\"nid\": \"inmobi\", \"type\": 18, \"key\": \"site7\", \"weight\": 0, \"priority\": 3},"
						+ "{\"nid\": \"unknown\", \"type\": 6, \"key\": \"mm\", \"weight\": 0, \"priority\": 2}");

		runUntil(() -> heard.events.contains("receive"));
		// There are three requests before one receive: custom and unknown fail, inmobi shows its
		// ad, and the layout's single child is that ad.
		assertEquals("[request, request, request, receive]", heard.events.toString());
		assertEquals(1, layout.getChildCount());

		// A touch inside the layout counts as a click, the fifth event. The landing page opens
		// with a link built from the inmobi key site7.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("click", heard.events.get(4));
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlveLinWebView.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://inmobi.api.example/lp/site7.html", landing.getStringExtra("link"));
		// counts lists the reports in order. custom, with its empty key, has none, and the unknown
		// network still counts a request.
		runUntil(() -> counts(key).split(", ").length == 4);
		assertEquals("unknown request, inmobi request, inmobi impression, inmobi click", counts(key));
	}

	@Test
	public void whenEveryNetworkFailsTheFailureIsHeardAndTriedAgainAfterTheCycle() throws Exception {
		// Both rations fail. With cycle_time 2 the whole round runs once more, and the second
		// failure comes at least 1.5 s after the first.
		layout(activity, key, 1, heard, "{\"nid\": \"a\", \"type\": 51, \"key\": \"\", \"weight\": 1, \"priority\": 1},"
				+ "{\"nid\": \"b\", \"type\": 52, \"key\": \"\", \"weight\": 1, \"priority\": 2}");

		runUntil(() -> heard.events.contains("failed"));
		long started = System.currentTimeMillis();
		assertEquals("[request, request, failed]", heard.events.toString());
		runUntil(() -> heard.count("failed") == 2);

		// Six events make two rounds of request, request, failed.
		assertEquals(6, heard.events.size());
		assertTrue(System.currentTimeMillis() - started >= 1500);
	}
}
