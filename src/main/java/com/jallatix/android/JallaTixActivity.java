package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by AdClickHandler (type "ad": the landing page "lpg" of an ad) and JallaTixBaiduBar (type
 * "baidu": a search for "keyword").
 */
public final class JallaTixActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JallaTixManager.getInstance().initialize(this);
		Intent intent = getIntent();
		if ("baidu".equals(intent.getStringExtra("type"))) {
			setContentView(new BaiduSearchView(this, intent));
		} else {
			AdBridgeWebView page = new AdBridgeWebView(this);
			page.setAdInfo(intent.getStringExtra("adid"));
			page.setKeyword(intent.getStringExtra("adgroupid"));
			page.setDeviceCode(intent.getStringExtra("token"));
			page.setPublisherId(intent.getStringExtra("pid"));
			page.setCustomData(intent.getStringExtra("customdata"));
			page.loadUrl(intent.getStringExtra("lpg"));
			setContentView(page);
		}
	}
}
