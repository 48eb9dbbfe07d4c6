package com.alvelin.obj;

import android.graphics.drawable.Drawable;

/**
 * An ad of the Casee network: its id, image address, name, link and logo image address.
 */
public class CaseeAD {
	private String adid;
	private String adurl;
	private String adname;
	private String url;
	private String uLogo;
	private Drawable uLogoDrawable;

	public CaseeAD(String adid, String adurl, String adname, String url, String uLogo) {
		this.adid = adid;
		this.adurl = adurl;
		this.adname = adname;
		this.url = url;
		this.uLogo = uLogo;
	}

	public String getUrl() {
		return url;
	}

	public String getuLogo() {
		return uLogo;
	}

	public Drawable getuLogoDrawable() {
		return uLogoDrawable;
	}

	public void setuLogoDrawable(Drawable uLogoDrawable) {
		this.uLogoDrawable = uLogoDrawable;
	}
}
