package com.alvelin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvelin.adapters.AlveLinAdapter;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mediation layout: the app creates it with its key (and ad type: 1 banner, 6 full screen,
 * 7 video) and puts it on its screen. It fetches its rations, runs one picked by weight through
 * its network's adapter, shows the ad, rotates every cycle, rolls over to the next network by
 * priority when one fails, and tells its AlveLinListener what happened.
 */
public class AlveLinLayout extends RelativeLayout {

	/** Configuration and counts. */
	static final String SERVER = "http://cfg.adserver-a.example/";

	public final WeakReference<Activity> activityReference;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public Extra extra = new Extra();
	public AlveLinManager alveLinManager;

	private final String key;
	private final int adType;
	private Ration activeRation;
	private AlveLinListener listener;

	public AlveLinLayout(Activity activity, String key) {
		this(activity, key, 1);
	}

	public AlveLinLayout(Activity activity, String key, int adType) {
		super(activity);
		this.activityReference = new WeakReference<Activity>(activity);
		this.key = key;
		this.adType = adType;
		scheduler.schedule(new Runnable() {
			public void run() {
				fetchConfig();
			}
		}, 0, TimeUnit.SECONDS);
	}

	public void setAlveLinListener(AlveLinListener listener) {
		this.listener = listener;
	}

	public int getAdType() {
		return adType;
	}

	private void fetchConfig() {
		List<Ration> rations = new ArrayList<Ration>();
		try {
			JSONObject config = new JSONObject(AlveLinUtil.get(SERVER + "GetConfig.ashx?appid="
					+ URLEncoder.encode(key, "UTF-8") + "&adtype=" + adType));
			JSONObject settings = config.getJSONObject("extra");
			extra.cycleTime = settings.optInt("cycle_time", extra.cycleTime);
			extra.bgRed = settings.optInt("bg_red");
			extra.bgGreen = settings.optInt("bg_green");
			extra.bgBlue = settings.optInt("bg_blue");
			JSONArray list = config.getJSONArray("rations");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Ration ration = new Ration();
				ration.nid = item.optString("nid");
				ration.name = item.optString("name");
				ration.type = item.getInt("type");
				ration.key = item.optString("key");
				ration.weight = item.optDouble("weight", 0);
				ration.priority = item.optInt("priority");
				rations.add(ration);
			}
		} catch (Exception e) {
			Log.e(AlveLinUtil.ALVELIN, "Unable to fetch the configuration", e);
		}
		if (rations.isEmpty()) {
			post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onFailedReceiveAd();
					}
				}
			});
			return;
		}
		alveLinManager = new AlveLinManager(rations, new Random());
		rotate();
	}

	private void rotate() {
		handle(alveLinManager.getRation());
	}

	/** Runs the ration's adapter on the main thread; a network that can't be run rolls over. */
	private void handle(final Ration ration) {
		handler.post(new Runnable() {
			public void run() {
				activeRation = ration;
				if (listener != null) {
					listener.onRequestAd();
				}
				try {
					AlveLinAdapter.handle(AlveLinLayout.this, ration);
				} catch (Throwable e) {
					Log.w(AlveLinUtil.ALVELIN, "Rolling over: " + e);
					rollover();
				}
			}
		});
	}

	/** The active network failed: the next ration by priority, or, when none is left, a failure. */
	public void rollover() {
		Ration next = alveLinManager.getRollover();
		if (next != null) {
			handle(next);
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedReceiveAd();
				}
			}
		});
		rotateThreadedDelayed();
	}

	/** The next rotation, one cycle from now. */
	public void rotateThreadedDelayed() {
		scheduler.schedule(new Runnable() {
			public void run() {
				rotate();
			}
		}, extra.cycleTime, TimeUnit.SECONDS);
	}

	public void countRequest() {
		count("request");
	}

	public void countImpAd() {
		count("impression");
	}

	/** Counts a click on the active ad and tells the listener. */
	public void countClick() {
		count("click");
		if (listener != null) {
			listener.onClickAd();
		}
	}

	private void count(final String kind) {
		final Ration ration = activeRation;
		scheduler.schedule(new Runnable() {
			public void run() {
				try {
					AlveLinUtil.get(SERVER + "Count.ashx?appid=" + URLEncoder.encode(key, "UTF-8")
							+ "&nid=" + URLEncoder.encode(ration.nid, "UTF-8") + "&type="
							+ ration.type + "&kind=" + kind);
				} catch (Exception e) {
					Log.w(AlveLinUtil.ALVELIN, "Count not sent: " + e);
				}
			}
		}, 0, TimeUnit.SECONDS);
	}

	/** A touch on the shown ad is its network's click; the ad view still gets the touch. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				AlveLinAdapter.onClickAdView();
			} catch (Throwable e) {
				Log.w(AlveLinUtil.ALVELIN, e.toString());
			}
		}
		return false;
	}

	/** Shows an adapter's ad view in the layout, counts the impression and tells the listener. */
	public static class ViewAdRunnable implements Runnable {
		private final AlveLinLayout layout;
		private final View view;
		private final int type;
		private final int width;
		private final int height;

		public ViewAdRunnable(AlveLinLayout layout, View view, int type) {
			this(layout, view, type, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		public ViewAdRunnable(AlveLinLayout layout, View view, int type, int width, int height) {
			this.layout = layout;
			this.view = view;
			this.type = type;
			this.width = width;
			this.height = height;
		}

		/** An ad of a network that is no longer the active one comes too late and is dropped. */
		public void run() {
			if (layout.activeRation == null || layout.activeRation.type != type) {
				return;
			}
			layout.removeAllViews();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			layout.countImpAd();
			if (layout.listener != null) {
				layout.listener.onReceiveAd();
			}
		}
	}
}
