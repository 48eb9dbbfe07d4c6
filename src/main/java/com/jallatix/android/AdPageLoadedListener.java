package com.jallatix.android;

/**
 * The banner's page-loaded listener: AdWebViewClient calls onPageLoaded when the ad page has
 * loaded, and the banner then shows it.
 */
final class AdPageLoadedListener {

	private AdBannerView banner;

	AdPageLoadedListener(AdBannerView banner) {
		this.banner = banner;
	}

	final void onPageLoaded() {
		this.banner.onLoadAdFinish();
	}
}
