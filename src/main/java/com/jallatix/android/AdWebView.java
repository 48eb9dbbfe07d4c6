/*
 * A WebView for ad content with JavaScript and plugins turned on, whose default zoom follows the
 * device screen density.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 广告承载器，实体类
 *
 */
class AdWebView extends WebView {

	/**
	 * 构造广告承载器
	 * 
	 * @param context 应用程序环境
	 */
	AdWebView(final Context context) {
		super(context);
		getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);

		int densityDpi = DeviceInfo.densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// 120 dpi gets CLOSE and 240 dpi gets FAR; 160 and any other density keep MEDIUM.
		switch (densityDpi) {
		case 120:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case 160:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case 240:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		getSettings().setDefaultZoom(zoomDensity);
	}
}
