/*
 * A landing-page web view that exposes an AdClickHandler to the page's JavaScript under the name
 * "ad". Its setters store the ad's values in that handler's fields. finalize tears down the
 * handler first, then the web view.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;

class AdBridgeWebView extends AdWebView {

	@Override
	protected void finalize() throws Throwable {
		this.jsAgent.destoryJavascriptAgent();
		this.jsAgent = null;
		this.clearCache(false);
		this.freeMemory();
		this.destroyDrawingCache();
		this.destroy();
		super.finalize();
	}

	private AdClickHandler jsAgent;

	AdBridgeWebView(Context context) {
		super(context);
		this.setAnimationCacheEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		this.jsAgent = new AdClickHandler(context);
		this.addJavascriptInterface(this.jsAgent, "ad");
	}

	public final void setAdInfo(String adId) {
		this.jsAgent.adId = adId;
	}

	/**
	 * The keyword is stored as the handler's adGroupId, and setDeviceCode below fills its token.
	 */
	public final void setKeyword(String keyword) {
		this.jsAgent.adGroupId = keyword;
	}

	public final void setDeviceCode(String deviceCode) {
		this.jsAgent.token = deviceCode;
	}

	public final void setCustomData(String data) {
		this.jsAgent.customData = data;
	}

	public final void setPublisherId(String publisherId) {
		this.jsAgent.publisherId = publisherId;
	}
}
