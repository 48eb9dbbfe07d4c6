package com.jallatix.android;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: sends messages through JallaTixManager's queue and fetches pages as a browser would. */
public final class PushedMessages {

	/** Pushes the message and waits for its callback; returns its result. */
	public static Bundle send(JallaTixMessage message) throws InterruptedException {
		CountDownLatch done = callback(message);
		JallaTixManager.getInstance().pushJallaTixMessage(message);
		assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
		return message.result;
	}

	public static CountDownLatch callback(JallaTixMessage message) {
		final CountDownLatch done = new CountDownLatch(1);
		message.callback = new IJallaTixMessageCallback() {
			public void onJallaTixMessageFinish(JallaTixMessage finished) {
				done.countDown();
			}
		};
		return done;
	}

	public static String body(Bundle result) throws Exception {
		return new String(result.getByteArray("ResponseBody"), "UTF-8");
	}

	/** GETs the URL without following a redirect: the body, or "Location: ..." for a redirect. */
	public static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (connection.getResponseCode() / 100 == 3) {
			return "Location: " + connection.getHeaderField("Location");
		}
		InputStream in = connection.getInputStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}
}
