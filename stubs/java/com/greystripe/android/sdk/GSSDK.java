/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.greystripe.android.sdk;

import android.app.Activity;

public class GSSDK {
	static String appId;

	public static GSSDK initialize(Activity activity, String id) {
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("no application id");
		}
		appId = id;
		return new GSSDK();
	}

	/** Shows a full-screen ad over the activity. */
	public boolean displayAd(Activity activity) {
		return !activity.isFinishing();
	}
}
