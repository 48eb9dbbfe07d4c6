/*
 * Shows a 320x50 banner from an SDK ad view inside the shared layout and reports the outcome back
 * to the layout. handle() builds the view with the ration key and passes optional targeting
 * (gender, birthday, postcode) and the layout's background colour. It then adds the view to the
 * layout and requests an ad, and the SDK reports back through this listener. A fresh ad resets
 * rollover, posts the view for display and schedules the next rotation, while a failed request
 * rolls the layout over. The activity captured in handle() is reused by both result callbacks to
 * skip work once it is finishing.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdView;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.AlveLinTargeting;
import com.alvelin.AlveLinTargeting.Gender;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.GregorianCalendar;

public class DomobAdapter extends AlveLinAdapter implements DomobAdListener {

	private DomobAdView adView;
	private Activity activity;

	public DomobAdapter(AlveLinLayout alveLinLayout, Ration ration) { 
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) {
			return;
		}

		this.activity = alveLinLayout.activityReference.get();
		if(activity == null) {
			return;
		}
		Extra extra = alveLinLayout.extra;
		// Color.rgb packs the three components, each expected in 0–255, into an opaque colour; for
		// example 255, 255, 255 gives white.
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);

		try {
			// If construction throws IllegalArgumentException, the layout moves on at once instead
			// of waiting for a callback.
			adView = new DomobAdView(this.activity, ration.key, "320x50");
		} catch (IllegalArgumentException e) {
			alveLinLayout.rollover();
			return;
		}
		adView.setOnAdListener(this);

		Gender gender = AlveLinTargeting.getGender();
		// UNKNOWN or any other gender leaves the SDK's gender unset.
		if(gender == Gender.FEMALE) {
			adView.setUserGender("female");
		} 
		else if(gender == Gender.MALE) {
			adView.setUserGender("male");
		} 

		GregorianCalendar birthDate = AlveLinTargeting.getBirthDate();
		// The birth date only decides whether the call is made; the string passed comes from
		// getBirthday.
		if(birthDate != null) {
			adView.setUserBirthdayStr(AlveLinTargeting.getBirthday());
		} 

		String zipCode = AlveLinTargeting.getPostalCode();
		// Both null and "" count as empty, so no postcode is sent in either case.
		if(!TextUtils.isEmpty(zipCode)) {
			adView.setUserPostcode(zipCode);
		} 

		/**
		 * 设置广告视图的背景颜色
		 */
		adView.setBackgroundColor(bgColor);

		RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adWhirlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// Add the ad to the view hierarchy before requesting it
		alveLinLayout.addView(adView, adWhirlLayoutParams);
		adView.requestAdForAggregationPlatform();
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
	
	// 以下回调方法, 可根据需求决定是否使用.

	/**
	 * 广告的点击(单击或双击)事件发生后且在Landing Page打开前，该接口会被调用。
	 */
	@Override
	public void onLandingPageOpening() {
		Log.d(AlveLinUtil.ALVELIN, "Domob LandingPageOpening");
	}

	/**
	 * 请求广告方式获取到广告数据，并成功展现广告之后，该方法会被调用
	 */
	@Override
	public void onReceivedFreshAd(DomobAdView adView) {
		Log.d(AlveLinUtil.ALVELIN, "Domob Success");

		// Once the activity is finishing this returns early, so no display or rotation is
		// scheduled for a closing screen.
		if(activity.isFinishing()) return ;
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) return;
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, adView, 29));
		alveLinLayout.rotateThreadedDelayed();
	}

	@Override
	public void onFailedToReceiveFreshAd(DomobAdView adView) {
		Log.d(AlveLinUtil.ALVELIN, "Domob Failed");
		if(activity.isFinishing()) return ;
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) return;
		alveLinLayout.rollover();
	}

	/**
	 * 当用户执行了关闭Landing Page操作之后，该方法会被调用。
	 */
	@Override
	public void onLandingPageClose() {
		Log.d(AlveLinUtil.ALVELIN, "Domob LandingPageClose");
	}

	@Override
	public void finish() {
		// Only the reference is dropped; the view added to the layout in handle() stays where it
		// is.
		if (adView != null) {
			adView = null;
		}
		Log.d(AlveLinUtil.ALVELIN, "Domob Finished");
	}
}
