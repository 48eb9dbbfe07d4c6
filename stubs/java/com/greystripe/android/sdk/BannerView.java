/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.greystripe.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
	private BannerListener listener;

	public BannerView(Activity activity) {
		super(activity);
	}

	public void addListener(BannerListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		final BannerListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (GSSDK.appId == null) {
					target.onFailedToReceiveAd(BannerView.this);
				} else {
					target.onReceivedAd(BannerView.this);
				}
			}
		});
	}
}
