/*
 * Gives ApiAdapter one network's ad address; ApiAdapter does the fetching, showing, rollover and
 * clicks.
 */
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

/**
 * Ads of Wins (ration type 52).
 */
public class WinsAPIAdapter extends ApiAdapter {

	public WinsAPIAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	protected String adUrl(String key) {
		// The key arrives already URL-encoded by ApiAdapter, so it is appended as is.
		return "http://wins.api.example/ad?key=" + key;
	}
}
