/*
 * Sends tracking events through JallaTixManager, then polls what the track host logged until each
 * event shows up and the Track folder under AppEnvironment.storagePath is empty. received() and
 * trackFolderEmpties() are also used by TrackStartTest. Both rest on StandIns.runUntil, which
 * advances the main looper until the condition holds or fails the test. The retry test points a
 * stream event at a LocalHttpServer and waits until it has received two requests.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tracking: each event is written under Track/, sent, and its file deleted once the host has it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What the track host got whose field equals the value, waited for. */
	static JSONObject received(String host, String field, String value) throws Exception {
		// A one-element array lets the lambda hand its match back. The loop does not break, so
		// when several entries match, the last one logged wins.
		JSONObject[] found = new JSONObject[1];
		runUntil(() -> {
			JSONArray tracked = StandIns.tracked(host);
			for (int i = 0; i < tracked.length(); i++) {
				if (value.equals(tracked.getJSONObject(i).optString(field))) {
					found[0] = tracked.getJSONObject(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void trackFolderEmpties() throws Exception {
		// File.list() returns null if Track is not a directory; .length would then throw inside
		// the condition and end the wait with that exception.
		runUntil(() -> new File(AppEnvironment.storagePath, "Track").list().length == 0);
	}

	@Test
	public void systemCustomAndStreamEventsReachTheirHosts() throws Exception {
		String goal = "Goal-" + UUID.randomUUID();
		JallaTixManager.getInstance().trackSystemEvent(activity, 1);
		JallaTixManager.getInstance().trackCustomEvent(activity, goal, "match 1");
		JallaTixManager.getInstance().trackStreamEvent(activity,
				"http://trc.adtrack.example/trc/sdk/x.gif?ver=stream&adid=" + goal);

		JSONObject custom = received("trc.adsage.com", "eid", goal);
		assertEquals("0", custom.getString("se"));
		assertEquals("match 1", custom.getString("eb"));
		assertEquals("demo-publisher", custom.getString("pid"));
		assertEquals("https", custom.getString("scheme"));
		assertEquals("n/a", custom.getString("nsr"));
		// The system event with code 1 is expected under eid "In" with se "1", while the custom
		// event carries se "0".
		assertEquals("1", received("trc.adsage.com", "eid", "In").getString("se"));
		assertEquals("stream", received("trc.adtrack.example", "adid", goal).getString("ver"));
		trackFolderEmpties();
	}

	@Test
	public void failedSendIsRetriedUntilTheHostAnswers() throws Exception {
		LocalHttpServer server = new LocalHttpServer();
		try {
			JallaTixManager.getInstance().trackStreamEvent(activity, server.url("/flaky/x.gif"));

			runUntil(() -> server.requests.size() == 2);
			trackFolderEmpties();
		} finally {
			server.stop();
		}
	}
}
