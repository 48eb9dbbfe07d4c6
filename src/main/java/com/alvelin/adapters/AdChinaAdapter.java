/*
 * Runs one placement for the rotation layout through the imported AdChina SDK. handle() copies
 * targeting values and the screen size into the SDK's static AdManager settings, then, depending
 * on the layout's ad type, starts a full-screen ad, records a video adspace id, or adds a banner
 * AdView. The SDK reports back through the AdListener methods. Each result callback detaches this
 * adapter from the engine and, if the activity is still running, either hands the result to the
 * layout and resets rollover, or asks the layout to roll over to the next network.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;
import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.views.AdView;
import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinTargeting;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.kyle.sfc2.basketball.R;

import java.io.IOException;
import java.io.InputStream;

public class AdChinaAdapter extends AlveLinAdapter implements AdListener {
	private Activity activity;
	/**
	 * Shared by every instance: handle() restarts it when present instead of constructing a new
	 * one, and finish() and onFailedToReceiveVideoAd() clear it so the next banner request builds
	 * a fresh view.
	 */
	private static AdView adView;
	/**
	 * Lets onRefreshAd() act once per banner request: handle() sets it when it adds the banner,
	 * and the first refresh callback clears it, so later refreshes of the same view are ignored.
	 */
	private boolean flag = true;

	public AdChinaAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		final AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (null != alveLinLayout) {
			final Activity activity = alveLinLayout.activityReference.get();
			if (null != activity) {
				// Saved for the callbacks, which check isFinishing() on it before touching the
				// layout.
				this.activity = activity;
				AdManager.setDebugMode(false);
				AdManager.setLogMode(false);
				// AdManager holds global SDK state, so every setting here must be applied before
				// any ad is started below.
				AdManager.setRefershinterval(-1);

				String adName = AlveLinTargeting.getAppName();
				// Each targeting value is passed on only when it is non-empty; a null or empty
				// string leaves that SDK setting as it was.
				if (!TextUtils.isEmpty(adName)) {
					AdManager.setAppName(adName);
				}
				String keywords = AlveLinTargeting.getKeywords();
				if (!TextUtils.isEmpty(keywords)) {
					AdManager.setContentTargeting(keywords);
				}
				String birth = AlveLinTargeting.getBirthday();
				if (!TextUtils.isEmpty(birth)) {
					AdManager.setBirthday(birth);
				}
				String post = AlveLinTargeting.getPostalCode();
				if (!TextUtils.isEmpty(post)) {
					AdManager.setPostalCode(post);
				}
				TelephonyManager tManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number can return null or an empty string, and the check skips the
				// number in both cases.
				String number = tManager.getLine1Number();
				if (!TextUtils.isEmpty(number)) {
					AdManager.setTelephoneNumber(number);
				}
				try {
					Display display = activity.getWindowManager()
							.getDefaultDisplay();
					// For example, a 480 by 800 display yields "480x800".
					String resolution = display.getWidth() + "x"
							+ display.getHeight();
					AdManager.setResolution(resolution);
					// Ad type 6 starts a full-screen ad, whose result arrives in
					// onReceiveFullScreenAd or onFailedToReceiveFullScreenAd; the listener is set
					// before startFullScreenAd() so those callbacks reach this instance.
					if (alveLinLayout.getAdType() == 6) {
						AdEngine.initAdEngine(activity);
						AdManager.setLoadingImg(R.drawable.cover);
						AdEngine.setAdListener(this);
						AdManager.setFullScreenTimerTextColor(Color.WHITE);
						AdManager.setShowFullScreenTimer(true);
						AdManager.setFullScreenAdspaceId(ration.key);
						AdEngine.getAdEngine().startFullScreenAd();
					} else if (alveLinLayout.getAdType() == 7) {
						// Type 7 only records the video adspace id; no listener is set and nothing
						// is started here.
						AdManager.setVideoAdspaceId(ration.key);
					} else {
						AdEngine.setAdListener(this);
						// Both branches then add the shared view centred in the layout and re-arm
						// flag.
						if (adView == null) {
							adView = new AdView(activity, ration.key, true,
									false);
						} else {
							adView.start();
						}
						RelativeLayout.LayoutParams adViewLp = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						adViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						alveLinLayout.addView(adView, adViewLp);
						flag = true;
					}
				} catch (IllegalArgumentException e) {
					// An IllegalArgumentException from any of the setup above skips this network
					// and lets the layout try the next one.
					alveLinLayout.rollover();
					return;
				}
			}
		}
	}

	public boolean OnRecvSms(AdView adView, String sms) {
		return false;
	}

	@Override
	public void onFailedToPlayVideoAd() {
		Log.d(AlveLinUtil.ALVELIN, "AdChina onFailedToPlayVideoAd");
	}

	@Override
	public void onReceiveAd(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "AdChina BannerAd success");
		// Detaching the listener means only the first result for this request is handled by this
		// adapter.
		AdEngine.getAdEngine().setAdListener(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (null != alveLinLayout) {
				// Rollover is reset before the view is posted to the layout's handler; then the
				// next rotation is scheduled.
				alveLinLayout.alveLinManager.resetRollover();
				alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(
						alveLinLayout, view, 21));
				alveLinLayout.rotateThreadedDelayed();
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		Log.d(AlveLinUtil.ALVELIN, "AdChina onFailedToReceiveAd");
		AdEngine.getAdEngine().setAdListener(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (null != alveLinLayout) {
				alveLinLayout.rollover();
				view.destroyDrawingCache();
			}
		}
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		Log.d(AlveLinUtil.ALVELIN, "AdChina onFailedToReceiveVideoAd");
		AdEngine.getAdEngine().setAdListener(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (null != alveLinLayout) {
				alveLinLayout.rollover();
				// Also drops the shared banner, if there is one, so the next handle() builds a new AdView.
				if (adView != null) {
					adView.destroyDrawingCache();
				}
				adView = null;
			}
		}
	}

	@Override
	public void onFailedToRefreshAd(AdView view) {

	}

	public void onRefreshAd(AdView view) {
		// Runs the same steps as onReceiveAd, but only on the first refresh after handle().
		if (flag) {
			Log.d(AlveLinUtil.ALVELIN, "AdChina onRefreshAd");
			flag = false;
			AdEngine.getAdEngine().setAdListener(null);
			if (!activity.isFinishing()) {
				AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
				if (null != alveLinLayout) {
					alveLinLayout.alveLinManager.resetRollover();
					alveLinLayout.handler.post(new AlveLinLayout.ViewAdRunnable(
							alveLinLayout, view, 21));
					alveLinLayout.rotateThreadedDelayed();
				}
			}
		}
	}

	@Override
	public void finish() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// Removes the shared view from the layout, then drops the static reference so the next
		// handle() constructs a new AdView instead of restarting this one.
		alveLinLayout.removeView(adView);
		Log.d(AlveLinUtil.ALVELIN, "AdChina Finished");
		if (adView != null) {
			adView = null;
		}
	}

	@Override
	public void onReceiveVideoAd() {

	}

	@Override
	public void onPlayVideoAd() {
		Log.d(AlveLinUtil.ALVELIN, "AdChina PlayVideoAd success");
	}

	@Override
	public void onDisplayFullScreenAd() {

	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		Log.d(AlveLinUtil.ALVELIN, "AdChina onFailedToReceiveFullScreenAd");
		AdEngine.getAdEngine().setAdListener(null);
		if (!activity.isFinishing()) {
			AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (null != alveLinLayout) {
				alveLinLayout.rollover();
			}
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		Log.d(AlveLinUtil.ALVELIN, "AdChina FullScreenAd success");
		AdEngine.setAdListener(null);
		if (!activity.isFinishing()) {
			final AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
			if (null != alveLinLayout) {
				// The close button image is read from a classpath resource, and the stream is
				// closed once the drawable is built; a failed close is ignored.
				ImageButton mCloseButton = new ImageButton(activity);
				AdManager.setCloseImg(R.drawable.app_icon);
				InputStream adInputStream = getClass()
						.getResourceAsStream(
								"/com/alvelin/assets/close_btn.png");
				Drawable adFrameDrawable = new BitmapDrawable(adInputStream);
				try {
					adInputStream.close();
				} catch (IOException e) {
				}
				mCloseButton.setImageDrawable(adFrameDrawable);
				mCloseButton.setBackgroundColor(Color.TRANSPARENT);
				mCloseButton.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Any touch on the button clears every view from the layout and stops the
						// full-screen ad; returning true consumes the event.
						alveLinLayout.removeAllViews();
						AdEngine.getAdEngine().stopFullScreenAd();
						return true;
					}
				});
				// The ad is shown, then the close button is added, rollover is reset and an
				// impression is counted; unlike the banner path, no ViewAdRunnable is posted and
				// no rotation is scheduled.
				AdEngine.getAdEngine().showFullScreenAd(null);
				alveLinLayout.addView(mCloseButton);
				alveLinLayout.alveLinManager.resetRollover();
				alveLinLayout.countImpAd();
			}
		}
	}

	@Override
	public void onEndFullScreenLandpage() {

	}

	@Override
	public void onStartFullScreenLandPage() {

	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// Reached through AlveLinAdapter.onClickAdView() while this is the current adapter.
		alveLinLayout.countClick();
	}
}
