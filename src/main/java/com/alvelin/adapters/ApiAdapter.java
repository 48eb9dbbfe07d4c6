package com.alvelin.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinLayout.ViewAdRunnable;
import com.alvelin.AlveLinWebView;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * A network reached over HTTP: fetches one ad for ration.key on the layout's scheduler, a JSON
 * object with the ad's image ("img") and link ("link"), shows the image, rolls over on failure and
 * opens the link in AlveLinWebView on click. The networks differ only in the address they ask.
 */
public abstract class ApiAdapter extends AlveLinAdapter {

	private String link;

	public ApiAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	/** The address that answers with an ad for the encoded key. */
	protected abstract String adUrl(String key);

	@Override
	public void handle() {
		final AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		alveLinLayout.scheduler.schedule(new Runnable() {
			public void run() {
				fetch(alveLinLayout);
			}
		}, 0, TimeUnit.SECONDS);
	}

	private void fetch(final AlveLinLayout alveLinLayout) {
		try {
			JSONObject ad = new JSONObject(AlveLinUtil.get(
					adUrl(URLEncoder.encode(ration.key, "UTF-8"))));
			InputStream image = new DefaultHttpClient().execute(new HttpGet(ad.getString("img")))
					.getEntity().getContent();
			final Drawable drawable = Drawable.createFromStream(image, "img");
			image.close();
			link = ad.getString("link");
			alveLinLayout.handler.post(new Runnable() {
				public void run() {
					show(alveLinLayout, drawable);
				}
			});
		} catch (Exception e) {
			Log.w(AlveLinUtil.ALVELIN, getClass().getSimpleName() + " failure: " + e);
			alveLinLayout.rollover();
		}
	}

	private void show(AlveLinLayout alveLinLayout, Drawable drawable) {
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		ImageView imageView = new ImageView(activity);
		imageView.setImageDrawable(drawable);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		double density = AlveLinUtil.getDensity(activity);
		new ViewAdRunnable(alveLinLayout, imageView, ration.type,
				AlveLinUtil.convertToScreenPixels(320, density),
				AlveLinUtil.convertToScreenPixels(50, density)).run();
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}

	@Override
	public void finish() {
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null || link == null) {
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		alveLinLayout.countClick();
		activity.startActivity(new Intent(activity, AlveLinWebView.class).putExtra("link", link));
	}
}
