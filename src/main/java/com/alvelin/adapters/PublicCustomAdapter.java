package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

/**
 * Ads of the layout's own custom ads (ration types 9, 27, 45, 48 and 54), from the configuration server.
 */
public class PublicCustomAdapter extends ApiAdapter {

	public PublicCustomAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	protected String adUrl(String key) {
		return "http://cfg.adserver-a.example/Custom.ashx?key=" + key;
	}
}
