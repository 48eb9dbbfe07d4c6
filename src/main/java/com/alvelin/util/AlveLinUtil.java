package com.alvelin.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AlveLinUtil {
	/** The log tag of the mediation layout and its adapters. */
	public static final String ALVELIN = "AlveLin";

	/** The screen's density, 1.0 at 160 dpi. */
	public static double getDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/** Density-independent pixels to screen pixels, rounded. */
	public static int convertToScreenPixels(int dip, double density) {
		return (int) (dip * density + 0.5);
	}

	/** The body of a GET of the URL as UTF-8; any answer but 200 throws. */
	public static String get(String url) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception(url + ": " + response.getStatusLine());
		}
		return body;
	}
}
