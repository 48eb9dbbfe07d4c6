/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.adchina.android.ads.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;

public class AdView extends RelativeLayout {
	private final String adspaceId;

	public AdView(Activity activity, String adspaceId, boolean banner, boolean debug) {
		super(activity);
		this.adspaceId = adspaceId;
		start();
	}

	/** Requests an ad for the adspace, answered to the engine's listener. */
	public void start() {
		final AdListener target = AdEngine.getAdListener();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (target == null) {
					return;
				}
				if (adspaceId == null || adspaceId.isEmpty()) {
					target.onFailedToReceiveAd(AdView.this);
				} else {
					target.onReceiveAd(AdView.this);
				}
			}
		});
	}
}
