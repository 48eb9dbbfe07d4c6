/*
 * Requests a standard banner from the Google Mobile Ads AdView and hands it to the shared layout.
 * handle() creates the view with the ration key, registers this adapter as its listener and loads
 * a request built from the static targeting values. Both result callbacks remove the listener
 * first, so a view reports to this adapter once. Success detaches the view from the layout, resets
 * rollover, posts it for display and schedules the next rotation; failure rolls over to the next
 * network. The other listener callbacks do nothing.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.AlveLinTargeting;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class GoogleAdMobAdsAdapter extends AlveLinAdapter implements AdListener {
    private AdView adView;
    private Activity activity;

    public GoogleAdMobAdsAdapter (AlveLinLayout alveLinLayout, Ration ration) {
        super(alveLinLayout, ration);
    }
    /**
     * Formats the calendar's instant in the default time zone; for example, 5 March 1990 becomes
     * "19900305". It returns null when no birth date is set.
     */
    protected String birthdayForAlveLinTargeting(){
        GregorianCalendar date = AlveLinTargeting.getBirthDate();
        if(date != null)
            return (new SimpleDateFormat("yyyyMMdd")).format(date.getTime());
        else
            return null;
    };

    /**
     * MALE and FEMALE map across directly. UNKNOWN falls through to default and yields null, which
     * leaves gender unset in the request.
     */
    protected AdRequest.Gender genderForAlveLinTargeting(){
        AdRequest.Gender result = null;
        AlveLinTargeting.Gender gender = AlveLinTargeting.getGender();
        switch (gender) {
            case MALE:
                result = AdRequest.Gender.MALE;
                break;
            case FEMALE:
                result = AdRequest.Gender.FEMALE;
                break;
            case UNKNOWN:
            default:
                result = null;
        }
        return result;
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

        com.google.ads.AdSize adSize = AdSize.BANNER;

        try {
            // Any exception from construction is logged and the layout rolls over without waiting
            // for a callback.
            adView = new AdView(activity, adSize, ration.key);
        } catch(Exception e) {
            Log.e(AlveLinUtil.ALVELIN, e.toString());
            alveLinLayout.rollover();
            return;
        }

        adView.setAdListener(this);
        adView.loadAd(requestForAlveLinLayout(alveLinLayout));
    }

    protected void log(String message) {
        Log.d(AlveLinUtil.ALVELIN, "GoogleAdapter " + message);
    }

    /**
     * The layout argument is not read; every value comes from the static targeting settings.
     */
    protected AdRequest requestForAlveLinLayout(AlveLinLayout alveLinLayout) {
        AdRequest result = new AdRequest();
        result.setGender(genderForAlveLinTargeting());
        result.setBirthday(birthdayForAlveLinTargeting());
        result.setKeywords(AlveLinTargeting.getKeywordSet());
        return result;
    }

    public void onDismissScreen(Ad dismissedAd) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
        Log.d(AlveLinUtil.ALVELIN, "GoogleAdMob failure , code is " + errorCode);
        ((AdView) ad).setAdListener(null);
        if (activity.isFinishing()) return;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        alveLinLayout.rollover();
    }

    public void onLeaveApplication(Ad ad) {
    }

    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(AlveLinUtil.ALVELIN, "GoogleAdMob success");
        final AdView adView = (AdView) ad;
        adView.setAdListener(null);
        if (activity.isFinishing()) return ;
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        if (alveLinLayout == null) return;
        if (!(ad instanceof AdView)) {
            log("invalid AdView");
        } else {
            // A view that already has a parent cannot be added to another one, so it is detached
            // here before being handed to ViewAdRunnable.
            alveLinLayout.removeView(adView);
            alveLinLayout.alveLinManager.resetRollover();
            alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, adView, 1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            alveLinLayout.rotateThreadedDelayed();
        }
    }

    @Override
    public void finish() {
        Log.d(AlveLinUtil.ALVELIN, "AdMob Finished");
    }
    @Override
    public void click() {
        AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
        alveLinLayout.countClick();
    }
}
