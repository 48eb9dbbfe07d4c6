/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class DomobAdView extends RelativeLayout {
	private DomobAdListener listener;
	private String gender;
	private String birthday;
	private String postcode;

	public DomobAdView(Activity activity, String publisherId, String size) {
		super(activity);
		if (publisherId == null || publisherId.isEmpty() || !size.matches("\\d+x\\d+")) {
			throw new IllegalArgumentException("publisher id and size");
		}
	}

	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	public void setUserGender(String gender) {
		this.gender = gender;
	}

	public String getUserGender() {
		return gender;
	}

	public void setUserBirthdayStr(String birthday) {
		this.birthday = birthday;
	}

	public String getUserBirthdayStr() {
		return birthday;
	}

	public void setUserPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getUserPostcode() {
		return postcode;
	}

	public void requestAdForAggregationPlatform() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceivedFreshAd(DomobAdView.this);
			}
		});
	}
}
