/*
 * Counts calls in ten-second windows and reports true once the count passes the configured limit;
 * a limit of 0 turns the check off.
 */
package com.jallatix.android;

import android.text.format.Time;

/**
 * 请求速率限制开关
 *
 */
final class RequestRateLimiter extends BooleanFlag {

	private int requestCount;
	private long windowStart;

	public RequestRateLimiter() {
		this.requestCount = 0;
		this.windowStart = 0L;
	}

	@Override
	public final boolean isEnabled() {
		int requestLimit = (Integer) ConfigManager.getInstance().getConfig(
				"intervalcountlimit");
		if (requestLimit == 0) {
			return false;
		} else {
			Time now = new Time();
			now.setToNow();
			long requestWindow = now.toMillis(true);

			// With a limit of 3, the 4th call within 10000 ms of the window start returns true.
			if (requestWindow - windowStart > 10000L) {
				windowStart = requestWindow;
				requestCount = 1;
			} else {
				requestCount++;
			}

			if (requestCount > requestLimit) {
				return true;
			} else {
				return false;
			}
		}
	}
}
