/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.fractalist.sdk.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.view.FtadBannerView;

import java.util.ArrayList;
import java.util.List;

public class FtadManager {
	private final List<FtadBannerView> needers = new ArrayList<FtadBannerView>();
	private String publisherId;
	private int downloadInterval;
	private boolean running;
	private static int started;

	public FtadManager(Activity activity) {
	}

	public void setDownloadInterval(int seconds) {
		this.downloadInterval = seconds;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void addFtadNeeder(FtadBannerView view) {
		needers.add(view);
	}

	/** Fills each banner: an ad for a publisher id, a failure without one. */
	public void start() {
		started += running ? 0 : 1;
		running = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (FtadBannerView view : new ArrayList<FtadBannerView>(needers)) {
					if (!running) {
						return;
					}
					if (publisherId == null || publisherId.isEmpty()) {
						view.getAdStatusListener().onReceiveAdFailad(view.getAdIdentify(),
								FtadReceiveState.receive_failed);
					} else {
						view.getAdStatusListener().onReceiveAdSuccess(view.getAdIdentify());
					}
				}
			}
		});
	}

	public void stop() {
		started -= running ? 1 : 0;
		running = false;
	}

	/** How many managers are started and not yet stopped. */
	public static int startedManagers() {
		return started;
	}

	public void close() {
		needers.clear();
	}
}
