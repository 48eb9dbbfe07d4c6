package com.alvelin;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The horizontal bar over AlveLinWebView's page that shows how much of it has loaded, 0 to 100.
 */
class AdWebViewProgressBar extends ProgressBar {

	AdWebViewProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
