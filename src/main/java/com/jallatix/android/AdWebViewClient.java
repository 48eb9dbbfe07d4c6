/*
 * Forwards each page-finished event of the banner's web views to an optional listener, while
 * resource loads keep the default behaviour.
 */
package com.jallatix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {

	public AdPageLoadedListener pageFinishedListener;

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (this.pageFinishedListener != null) {
			this.pageFinishedListener.onPageLoaded();
		}
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
}
