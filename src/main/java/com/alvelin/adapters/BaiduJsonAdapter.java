/*
 * Gives ApiAdapter one network's ad address; ApiAdapter does the fetching, showing, rollover and
 * click handling.
 */
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

/**
 * Ads of Baidu's JSON ads (ration type 44).
 */
public class BaiduJsonAdapter extends ApiAdapter {

	public BaiduJsonAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	protected String adUrl(String key) {
		// The key arrives already URL-encoded by ApiAdapter, so it is appended as is.
		return "http://baidu.api.example/ad.json?appid=" + key;
	}
}
