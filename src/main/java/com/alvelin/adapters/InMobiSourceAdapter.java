/*
 * Gives ApiAdapter one network's ad address; ApiAdapter does the fetching, showing, rollover and
 * click handling.
 */
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

/**
 * Ads of InMobi (ration type 18).
 */
public class InMobiSourceAdapter extends ApiAdapter {

	public InMobiSourceAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	protected String adUrl(String key) {
		// The key arrives already URL-encoded by ApiAdapter, so it is appended as is.
		return "http://inmobi.api.example/showad?siteid=" + key;
	}
}
