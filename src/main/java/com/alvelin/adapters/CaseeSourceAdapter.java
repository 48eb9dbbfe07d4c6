/*
 * Fetches a banner ad from an HTTP ad server and shows its logo image as a fixed-size banner in
 * the shared layout. handle() schedules FetchCaseeRunnable on the layout's scheduler. That task
 * builds a query from the ration key and device ids, parses the JSON reply and downloads the logo,
 * and any failure there rolls the layout over to the next network. On success the task stores the
 * ad in the adapter's caseeAD field and posts DisplayCaseeADRunnable to the layout's handler,
 * where displayCaseeAD builds the view and schedules the next rotation. click() later reads the
 * same caseeAD to open its link in the in-app web view.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.AlveLinWebView;
import com.alvelin.AdsMOGOAction;
import com.alvelin.obj.CaseeAD;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseeSourceAdapter extends AlveLinAdapter {
	
	/**
	 * Written by the fetch task and read by displayCaseeAD and click() on other threads; volatile
	 * makes the task's latest value visible to them.
	 */
	private volatile CaseeAD caseeAD;
	
	public CaseeSourceAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) {
			return;
		}
		// Runs the network fetch off the calling thread with no delay. The layout is read through
		// a weak reference, so nothing is queued once it has been collected.
		alveLinLayout.scheduler.schedule(new FetchCaseeRunnable(ration, this), 0, TimeUnit.SECONDS);		
	}
	
	@Override
	public void finish() {
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// A click that comes before a fetch completes, or after one failed, finds caseeAD null and
		// is ignored without being counted.
		if(alveLinLayout == null || caseeAD == null || caseeAD.getUrl() == null) {
			Log.d(AlveLinUtil.ALVELIN, "alveLinLayout or caseeAD or caseeAD lost");
			return;
		}
		Context context = alveLinLayout.activityReference.get();
		// The click is counted before the landing page is launched.
		alveLinLayout.countClick();
		Intent newActivityIntent = new Intent(context, AlveLinWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("link", caseeAD.getUrl());
		newActivityIntent.putExtras(bundle);
		context.startActivity(newActivityIntent);
	}
	
	/**
	 * Returns null on a non-200 status, an empty or "{}" body, a parse failure or any exception.
	 * FetchCaseeRunnable treats that null as the signal to roll over.
	 */
	private static CaseeAD getCaseeAD(AlveLinLayout alveLinLayout, String appid){
		String _m = "getAd";
		CaseeAD caseeAD = null;
		try {
			// Reading the device ids fails without the phone-state right or once the activity is gone
			String imei = getImei(alveLinLayout.activityReference.get());
			String mac = AdsMOGOAction.getIDByMAC(alveLinLayout.activityReference.get());
			// The appid is the ration key. imei and mac are inserted with %s as they are, so a
			// null id appears as the text "null" in the query.
			String targetUrl = String.format("%s?_m=%s&appid=%s&imei=%s&mac=%s",
					"http://wap.casee.cn/mo/Mogo.ad", _m, appid, imei, mac);
			HttpGet httpRequest = new HttpGet(targetUrl);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// A body of "{}" is handled the same as an empty body: there is no ad.
				if (strResult != null && !strResult.equals("") && !strResult.equals("{}")) {
					caseeAD = getCaseeADByJson(strResult);
				} else{
					Log.w(AlveLinUtil.ALVELIN, "CaseeAD json is null");
					caseeAD = null;
				}
			} else {
				caseeAD = null;
			}
		} catch (SocketException sex) {
			Log.e(AlveLinUtil.ALVELIN, "getCaseeAD SocketException", sex);
		} catch (Exception ex) {
			Log.e(AlveLinUtil.ALVELIN, "getCaseeAD", ex);
		}
		return caseeAD;
	}
	
	private static String getImei(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}
	
	/**
	 * Reads all five keys with getString, so a missing key throws JSONException, which is logged
	 * and leaves the result null.
	 */
	private static CaseeAD getCaseeADByJson(String json){
		CaseeAD caseeAD = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			caseeAD = new CaseeAD(
					jsonObj.getString("adid"),
					jsonObj.getString("adurl"),
					jsonObj.getString("adname"),
					jsonObj.getString("url"),
					jsonObj.getString("ulogo"));
			
			if(caseeAD.getuLogo() == null){
				caseeAD = null;
			}else {
				// The logo is downloaded here on the worker thread, so the display step only
				// attaches an already decoded drawable. If the download fails, the drawable stays
				// null and displayCaseeAD rolls over instead.
				caseeAD.setuLogoDrawable(fetchImage(caseeAD.getuLogo()));
			}
		} catch (JSONException e) {
			Log.e(AlveLinUtil.ALVELIN, "Get CaseeAD By Json Fail", e);
		}
		return caseeAD;
	}
	
	/**
	 * Logs a warning and returns null on any failure, such as a malformed URL, an I/O error or
	 * content that cannot be read as a stream.
	 */
	private static Drawable fetchImage(String urlString){
		Drawable drawable = null;
		try {
			URL url = new URL(urlString);
			InputStream is = (InputStream) url.getContent();
			try {
				drawable = Drawable.createFromStream(is, "src");
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				is.close();
			}
		} catch (Exception e) {
			Log.w(AlveLinUtil.ALVELIN, "Unable to fetchImage(): ", e);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Keeps a strong reference to the adapter but reads the layout through its weak reference on
	 * each run.
	 */
	private static class FetchCaseeRunnable implements Runnable {

		private Ration ration;
		private CaseeSourceAdapter caseeAdAdapter;
		private AlveLinLayout alveLinLayout;

		public FetchCaseeRunnable(Ration ration, CaseeSourceAdapter caseeAdAdapter) {
			this.ration = ration;
			this.caseeAdAdapter = caseeAdAdapter;
		}

		@Override
		public void run() {
			alveLinLayout = caseeAdAdapter.alveLinLayoutReference.get();
			if (alveLinLayout == null) {
				return;
			}
			// Assigns the adapter's shared field directly, so displayCaseeAD and click() see this
			// result, including a null after a failed fetch.
			caseeAdAdapter.caseeAD = getCaseeAD(alveLinLayout, ration.key);
			if (caseeAdAdapter.caseeAD == null) {
				alveLinLayout.rollover();
			} else {
				Log.d(AlveLinUtil.ALVELIN, "CaseeAD load success");
				// View building is posted to the layout's handler rather than done on the
				// scheduler's thread.
				alveLinLayout.handler.post(new DisplayCaseeADRunnable(caseeAdAdapter));
			}
		}
	}
	
	private static class DisplayCaseeADRunnable implements Runnable {
		CaseeSourceAdapter caseeSourceAdapter;

		public DisplayCaseeADRunnable(CaseeSourceAdapter caseeSourceAdapter) {
			this.caseeSourceAdapter = caseeSourceAdapter;
		}

		public void run() {
			caseeSourceAdapter.displayCaseeAD();
		}
	}
	
	private void displayCaseeAD(){
		Log.d(AlveLinUtil.ALVELIN, "will display CaseeAD");
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null){
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		double density = AlveLinUtil.getDensity(activity);
		double adHeight = AlveLinUtil.convertToScreenPixels(50, density);
		double adWidth = AlveLinUtil.convertToScreenPixels(320, density);
		Log.d(AlveLinUtil.ALVELIN, "CaseeAD type: banner");
		// Checked again because the logo download may have produced no image even though the ad
		// itself parsed.
		if (caseeAD == null || caseeAD.getuLogoDrawable() == null) {
			alveLinLayout.rollover();
			return;
		}
		ImageView imageView = new ImageView(activity);
		imageView.setImageDrawable(caseeAD.getuLogoDrawable());
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// The density-scaled sizes are truncated to whole pixels.
		RelativeLayout.LayoutParams adWhirlLayoutParams = new LayoutParams((int) adWidth, (int) adHeight);
		adWhirlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		RelativeLayout adWhirlLayout = new RelativeLayout(activity);
		adWhirlLayout.addView(imageView, adWhirlLayoutParams);

		// Posting the wrapper, resetting rollover and scheduling the next rotation is the success
		// sequence that the other adapters also follow.
		alveLinLayout.handler.post(new ViewAdRunnable(alveLinLayout, adWhirlLayout, 25, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}
}
