/*
 * Shows search results for a keyword taken from the launching intent. The search host and source
 * id come from a cached "baidu" config entry. When that entry is absent or lacks a field, a config
 * request is dispatched, and its answer reaches SearchEventCallback, which posts to a main-looper
 * handler so SearchMessageHandler can build and load the URL. When the request fails or its answer
 * cannot be parsed, a fixed host with an empty source id is used instead.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class BaiduSearchView extends AdWebView {

	private String keyword;
	private SearchEventCallback callback;
	private Handler handler;
	private SearchMessageHandler messageHandlerCallback;
	/**
	 * Message codes that tell a successful config answer apart from a failed one on the handler.
	 */
	private static int MSG_SUCCESS = 1;
	private static int MSG_FAILURE = 2;

	BaiduSearchView(Context context, Intent intent) {
		super(context);
		this.callback = new SearchEventCallback();

		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.setHorizontalScrollBarEnabled(true);
		this.setVerticalScrollBarEnabled(true);
		this.setWebViewClient(new SearchWebViewClient());
		this.keyword = intent.getStringExtra("keyword");

		this.messageHandlerCallback = new SearchMessageHandler();
		// The handler uses the main looper because loadUrl is called from its callback, and the
		// config answer may arrive on another thread.
		this.handler = new Handler(context.getMainLooper(),
				this.messageHandlerCallback);
		Object config = ConfigManager.getInstance().getConfig("baidu");
		if (config == null) {
			AdTask task = new AdTask();
			task.params.putString("key", "baidu");
			task.callback = this.callback;
			ConfigManager.getInstance().dispatch(3000, task);
		} else {
			try {
				JSONObject baidu;
				// The cached entry must be a JSONObject with "url" and "baiduid" keys. If either
				// key is missing, getString throws JSONException, and the view falls back to
				// requesting the config. The one-argument URLEncoder.encode uses the platform
				// default charset, so "a b" becomes "a+b".
				baidu = (JSONObject) config;
				loadUrl("http://" + baidu.getString("url") + "/s?from="
						+ baidu.getString("baiduid") + "&word=" + URLEncoder.encode(this.keyword));
			} catch (JSONException e) {
				AdTask task = new AdTask();
				task.params.putString("key", "baidu");
				task.callback = this.callback;
				ConfigManager.getInstance().dispatch(3000,
						task);
			}
		}
	}

	final class SearchWebViewClient extends WebViewClient {

		private BaiduSearchView owner;
		/**
		 * True until the first page finishes, so the keyword is reported to the tracker once per
		 * view, not on every later navigation.
		 */
		private boolean reportPending;

		private SearchWebViewClient() {
			super();
			this.reportPending = true;
			this.owner = BaiduSearchView.this;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 只在首次加载完成时上报一次
			if (this.reportPending) {
				AdTask task = new AdTask();
				task.params.putString("keyword", this.owner.keyword);
				TrackerHandlerRegistry.getInstance().dispatch(2006,
						task);
				this.reportPending = false;
			}
		}

	}

	final class SearchEventCallback implements ResultCallback {
		private BaiduSearchView owner = BaiduSearchView.this;

		@Override
		public final void onSucceeded(AdTask action) {
			Message msg = this.owner.handler.obtainMessage(
					BaiduSearchView.MSG_SUCCESS);
			msg.obj = action;
			msg.sendToTarget();
		}

		@Override
		public final void onFailed(AdTask action) {
			Message msg = this.owner.handler.obtainMessage(
					BaiduSearchView.MSG_FAILURE);
			msg.obj = action;
			msg.sendToTarget();
		}

	}

	final class SearchMessageHandler implements Handler.Callback {
		private BaiduSearchView owner = BaiduSearchView.this;

		@Override
		public final boolean handleMessage(Message msg) {
			// Stays false for any other message code, so unrelated messages are reported as
			// unhandled.
			boolean handled = false;
			if (msg.what == BaiduSearchView.MSG_SUCCESS) {
				AdTask action = (AdTask) msg.obj;
				try {
					JSONObject baidu;
					// Expects the response body to be a JSON object holding a nested "baidu"
					// object. Any missing piece falls through to the fixed host.
					baidu = new JSONObject(action.result
							.getString("ResponseBody")).getJSONObject("baidu");
					this.owner.loadUrl("http://" + baidu.getString("url")
							+ "/s?from=" + baidu.getString("baiduid") + "&word="
							+ URLEncoder.encode(this.owner.keyword));
				} catch (JSONException e) {
					this.owner.loadUrl("http://m1.baidu.com/s?from=&word="
							+ URLEncoder.encode(this.owner.keyword));
				}
				handled = true;
			}
			if (msg.what == BaiduSearchView.MSG_FAILURE) {
				this.owner.loadUrl("http://m1.baidu.com/s?from=&word="
						+ URLEncoder.encode(this.owner.keyword));
				handled = true;
			}
			return handled;
		}
	}
}
