/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.adchina.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdEngine {
	private static final AdEngine ENGINE = new AdEngine();
	private static AdListener listener;
	private boolean showing;

	public static void initAdEngine(Context context) {
	}

	public static AdEngine getAdEngine() {
		return ENGINE;
	}

	public static AdListener getAdListener() {
		return listener;
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public boolean isShowingFullScreenAd() {
		return showing;
	}

	public void startFullScreenAd() {
		final AdListener target = listener;
		final Object id = AdManager.getSetting("FullScreenAdspaceId");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null || id.toString().isEmpty()) {
					target.onFailedToReceiveFullScreenAd();
				} else {
					target.onReceiveFullScreenAd();
				}
			}
		});
	}

	public void showFullScreenAd(ViewGroup container) {
		showing = true;
	}

	public void stopFullScreenAd() {
		showing = false;
	}
}
