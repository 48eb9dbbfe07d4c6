/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.fractalist.sdk.ad.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.fractalist.sdk.ad.FtadStatusListener;

public class FtadBannerView extends RelativeLayout {
	private boolean showCloseButton;
	private String identify;
	private FtadStatusListener listener;

	public FtadBannerView(Activity activity) {
		super(activity);
	}

	public void setShowCloseButton(boolean show) {
		this.showCloseButton = show;
	}

	public void setAdIdentify(String identify) {
		this.identify = identify;
	}

	public String getAdIdentify() {
		return identify;
	}

	public void setAdStatusListener(FtadStatusListener listener) {
		this.listener = listener;
	}

	public FtadStatusListener getAdStatusListener() {
		return listener;
	}
}
