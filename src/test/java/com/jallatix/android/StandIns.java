package com.jallatix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/** Test helper: the SDK's clock, and what the stand-in servers were given. */
public final class StandIns {

	/** Lets the SDK's clock run a second at a time until the condition holds. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		runUntil(Duration.ofSeconds(1), condition);
	}

	public static void runUntil(Duration step, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(50);
		}
		assertTrue("still waiting", condition.call());
	}

	/** The query of every request a track host received, oldest first. */
	public static JSONArray tracked(String host) throws Exception {
		return new JSONArray(EntityUtils.toString(new DefaultHttpClient()
				.execute(new HttpGet("http://" + host + "/trc/sdk/log")).getEntity()));
	}

	/** Sets what the config server answers the publisher with, beside its defaults. */
	public static void configure(String pid, String json) throws Exception {
		HttpPost post = new HttpPost("http://config.sdkvendor.example/mobisdk/02/settings");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setEntity(new StringEntity("pid=" + pid + "&values=" + URLEncoder.encode(json, "UTF-8")));
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
	}

	/** Sets an AlveLin app's rations and extra at the configuration server's console. */
	public static void configureLayout(String key, String json) throws Exception {
		HttpPost post = new HttpPost("http://cfg.adserver-a.example/Settings.ashx?appid=" + key);
		post.setEntity(new StringEntity(json, "UTF-8"));
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
	}

	/** The counts the configuration server got for an AlveLin app: "nid kind" each. */
	public static String counts(String key) throws Exception {
		JSONArray counts = new JSONArray(EntityUtils.toString(new DefaultHttpClient()
				.execute(new HttpGet("http://cfg.adserver-a.example/CountLog.ashx?appid=" + key)).getEntity()));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < counts.length(); i++) {
			text.append(i == 0 ? "" : ", ").append(counts.getJSONObject(i).getString("nid")).append(' ')
					.append(counts.getJSONObject(i).getString("kind"));
		}
		return text.toString();
	}
}
