package com.alvelin.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AlveLinUtil {
	/** The log tag of the mediation layout and its adapters. */
	public static final String ALVELIN = "AlveLin";

	/** The screen's density, 1.0 at 160 dpi. */
	public static double getDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/** Density-independent pixels to screen pixels, rounded. */
	public static int convertToScreenPixels(int dip, double density) {
		return (int) (dip * density + 0.5);
	}
}
