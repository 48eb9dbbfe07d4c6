/*
 * Shows a banner through an SDK manager that drives a banner view, and reports the results to the
 * shared layout. handle() sets the SDK's click animation and creates a manager keyed by the ration
 * key with a zero download interval. It registers a banner view with the manager, starts the
 * manager and adds the view to the layout. Results arrive on this listener: a received ad resets
 * rollover, posts the view and schedules the next rotation. A receive or show failure stops and
 * closes the manager before rolling over, finish() stops and closes the same manager, and the
 * remaining callbacks only log.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.fractalist.sdk.ad.FtadSdk;
import com.fractalist.sdk.ad.FtadStatusListener;
import com.fractalist.sdk.ad.data.FtadClickAnimType;
import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.data.FtadShowState;
import com.fractalist.sdk.ad.manager.FtadManager;
import com.fractalist.sdk.ad.view.FtadBannerView;

public class FractalAdapter extends AlveLinAdapter implements FtadStatusListener {
    private Activity activity;
    private FtadBannerView adView;
    private FtadManager manager;
    
    public FractalAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

    @Override
    public void handle() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) {
        	return;
        }
        this.activity = alveLinLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        Extra extra = alveLinLayout.extra;
        int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
        // A static SDK setting, so it applies to the whole SDK in this process rather than to this
        // view alone.
        FtadSdk.setFtadClickAnimType(FtadClickAnimType.anim_none);
        manager = new FtadManager(activity);
        manager.setDownloadInterval(0);
        manager.setPublisherId(ration.key);
        adView = new FtadBannerView(activity);
        adView.setShowCloseButton(false);
        adView.setBackgroundColor(bgColor);
        adView.setAdIdentify("banner");
        adView.setAdStatusListener(this);
        // The view is registered before start() so the manager already has it as a target when
        // loading begins.
        manager.addFtadNeeder(adView);
        manager.start();
        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adWhirlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        // The view is added to the layout right away; onReceiveAdSuccess later posts this same
        // view for display.
        alveLinLayout.addView(adView, adWhirlLayoutParams);
    }

	@Override
	public void onAdFullScreenClose(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onAdFullScreenClose msg-->" + message);
	}
	
	@Override
	public void onAdFullScreenShow(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onAdFullScreenShow msg-->" + message);
	}
	
	@Override
	public void onClick(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onClick msg-->" + message);
	}
	
	@Override
	public void onReceiveAdFailad(String message, FtadReceiveState state) {
		Log.w(AlveLinUtil.ALVELIN, "Fractal failure FtadReceiveState -->" + message);
		if(manager != null){
			// The manager is stopped and closed before the rollover, so this network's loading
			// ends before the next network is tried.
			manager.stop();
			manager.close();
		}
		
		// This check comes after the manager shutdown, so the manager is closed even when the
		// activity is finishing.
		if (activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.rollover();
	}
	
	@Override
	public void onReceiveAdSuccess(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal success");
		if (activity.isFinishing()) return;
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.alveLinManager.resetRollover();
        // Posts the field set in handle(), not a view taken from the callback, together with type
        // 50.
        alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, adView, 50));
        alveLinLayout.rotateThreadedDelayed();
	}
	
	@Override
	public void onShowAdFailed(String message, FtadShowState state) {
		Log.w(AlveLinUtil.ALVELIN, "Fractal show failure FtadShowState -->" + message);
		// Show failures get the same handling as receive failures: shut down, then roll over.
		if(manager != null) {
			manager.stop();
			manager.close();
		}
		
		if (activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.rollover();
	}
	
	@Override
	public void onShowAdSuccess(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal show success");
	}
	
	@Override
	public void finish() {
		// The null check covers finish() being called when handle() returned before it created the
		// manager.
		if (manager != null) {
			manager.stop();
			manager.close();
		}
	}

	@Override
	public void onAdClosed(String message) {
		Log.d(AlveLinUtil.ALVELIN, "Fractal onAdClosed msg-->" + message);
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		alveLinLayout.countClick();
	}
}
