package com.jallatix.android;

/**
 * The banner's page-loaded listener: AdWebViewClient calls onPageLoaded when the ad page has
 * loaded, and the banner then shows it.
 */
final class SNSSSLSocketFactory$FileStore {

	private AdBannerView banner;

	SNSSSLSocketFactory$FileStore(AdBannerView banner, byte unused) {
		this.banner = banner;
	}

	final void onPageLoaded() {
		this.banner.onLoadAdFinish();
	}
}
