/*
 * Serves either a banner or a full-screen ad through an SDK initialized with the ration key,
 * chosen by the layout's ad type. handle() clears the layout and initializes the SDK. For type 1
 * it creates a banner view and refreshes it, and the results arrive on this listener. For type 6
 * it shows a full-screen ad immediately and either counts an impression or rolls over. Banner
 * success resets rollover, posts the view and schedules the next rotation; banner failure rolls
 * over. Both banner callbacks remove the listener first.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripeAdapter extends AlveLinAdapter implements BannerListener {

	private BannerView adView;
	private Activity activity;
	private GSSDK sdk;

	public GreystripeAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) {
			return;
		}

		// The layout is cleared before the activity check, so the previous ad is removed even if
		// handle() returns next.
		alveLinLayout.removeAllViews();
		this.activity = alveLinLayout.activityReference.get();
		if(activity == null) {
			return;
		}
		try {
			sdk = GSSDK.initialize(activity, ration.key);
		} catch (IllegalArgumentException e) {
			alveLinLayout.rollover();
			return;
		}

		// Ad types other than 1 and 6 fall through both branches, so no callback, impression count
		// or rollover follows.
		if (alveLinLayout.getAdType() == 1) {
			adView = new BannerView(this.activity);

			adView.addListener(this);
			adView.refresh();
		} else if (alveLinLayout.getAdType() == 6) {
			// displayAd reports its result directly, so this path needs no listener: true counts
			// an impression, false rolls over.
			if (sdk.displayAd(activity)) {
				Log.d(AlveLinUtil.ALVELIN, "Greystripe Full Screen Success");
				alveLinLayout.countImpAd();
			}else {
				Log.d(AlveLinUtil.ALVELIN, "Greystripe Full Screen failure");
				alveLinLayout.rollover();
			}
		}
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "Greystripe Finished");
	}

	@Override
	public void onFailedToReceiveAd(BannerView adView) {
		Log.d(AlveLinUtil.ALVELIN, "Greystripe failure");
		// The listener is cleared before anything else, so this view reports once; success does
		// the same.
		adView.addListener(null);	
		if (activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.rollover();
	}

	@Override
	public void onReceivedAd(BannerView adView) {
		Log.d(AlveLinUtil.ALVELIN, "Greystripe success");
		adView.addListener(null);
		if (activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.alveLinManager.resetRollover();
        alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, adView, 7, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        alveLinLayout.rotateThreadedDelayed();
	}
	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}

}
