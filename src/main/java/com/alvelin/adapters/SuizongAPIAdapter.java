/*
 * Gives ApiAdapter one network's ad address; ApiAdapter does the fetching, showing, rollover and
 * clicks.
 */
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

/**
 * Ads of Suizong (ration type 51).
 */
public class SuizongAPIAdapter extends ApiAdapter {

	public SuizongAPIAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	protected String adUrl(String key) {
		// The key arrives already URL-encoded by ApiAdapter, so it is appended as is.
		return "http://suizong.api.example/ad?key=" + key;
	}
}
