/*
 * Checks AdsMOGOAction.action against servers a to d. With a, b and c switched down, exactly one
 * report must land on d, and a second action for the same install must add none. The report must
 * carry the publisher id as cid and the MD5 hex of the device id as uid.
 */
package com.alvelin;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdsMOGOAction reports once per install, to the first of its four servers that answers. */
@RunWith(RobolectricTestRunner.class)
public class AdsMOGOActionTest {

	/**
	 * Posts "1" or "0" as the body of the server's Down endpoint, which turns its outage on or
	 * off. consumeContent releases the response so the client's connection is freed.
	 */
	static void down(String server, boolean down) throws Exception {
		HttpPost post = new HttpPost("http://cfg.adserver-" + server + ".example/Down.ashx");
		post.setEntity(new StringEntity(down ? "1" : "0"));
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
	}

	/**
	 * Returns the server's whole action log as a JSON array. Callers count entries against an
	 * earlier length rather than expect an empty log, since earlier runs leave reports behind.
	 */
	static JSONArray reports(String server) throws Exception {
		return new JSONArray(EntityUtils.toString(new DefaultHttpClient().execute(
				new HttpGet("http://cfg.adserver-" + server + ".example/ActionLog.ashx")).getEntity()));
	}

	@Test
	public void reportGoesOnceToTheFirstServerThatAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// A random pid lets the new entry be matched to this run.
		String pid = "pub-" + UUID.randomUUID();
		int before = reports("d").length();
		for (String server : new String[] { "a", "b", "c" }) {
			down(server, true);
		}
		// The finally block brings a, b and c back up even when the wait or an action throws, so
		// other tests find all four servers answering.
		try {
			AdsMOGOAction.action(app, pid);
			runUntil(() -> reports("d").length() == before + 1);
			// This is the second call for the same install. The sleep gives a duplicate report
			// time to reach d, so the length check below would catch it.
			AdsMOGOAction.action(app, pid);
			Thread.sleep(1000);
		} finally {
			for (String server : new String[] { "a", "b", "c" }) {
				down(server, false);
			}
		}

		JSONArray reports = reports("d");
		assertEquals(before + 1, reports.length());
		assertEquals(pid, reports.getJSONObject(before).getString("cid"));
		byte[] md5 = MessageDigest.getInstance("MD5").digest("860000000000001".getBytes());
		// On a positive BigInteger, %032x pads with zeros to 32 hex digits, so a digest starting
		// with a zero byte still matches.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), reports.getJSONObject(before).getString("uid"));
	}
}
