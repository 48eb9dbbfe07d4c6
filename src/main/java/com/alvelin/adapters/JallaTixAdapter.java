/*
 * Wraps a JallaTixAdBanner as a mediation adapter: handle creates the banner for ration.key and
 * registers this adapter as its listener, and the show callback puts the banner into the layout
 * and schedules the next rotation. finish clears the banner's listener.
 */
package com.alvelin.adapters;

import android.app.Activity;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.obj.Ration;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixAdBanner;

/**
 * JallaTix banners (ration type 31): a JallaTixAdBanner for ration.key, shown once it has an ad.
 */
public class JallaTixAdapter extends AlveLinAdapter implements IJallaTixAdViewListener {

	private JallaTixAdBanner banner;

	public JallaTixAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// Either weak reference may already be cleared; then no banner is made and this method
		// rolls nothing over.
		Activity activity = alveLinLayout == null ? null : alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		banner = new JallaTixAdBanner(activity, ration.key, null, null);
		banner.setJallaTixAdViewListener(this);
	}

	public void onJallaTixAdViewShow(Object adView) {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		// Refills the rollover list with every ration, so a later failure starts from the full
		// list.
		alveLinLayout.alveLinManager.resetRollover();
		// The type 31 must match the active ration's type, or ViewAdRunnable drops the banner as a
		// late ad.
		alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, banner, 31));
		alveLinLayout.rotateThreadedDelayed();
	}

	public void onJallaTixAdViewUpdate(Object adView) {
	}

	public void onJallaTixAdViewHide(Object adView) {
	}

	@Override
	public void finish() {
		if (banner != null) {
			banner.setJallaTixAdViewListener(null);
		}
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout != null) {
			alveLinLayout.countClick();
		}
	}
}
