/*
 * One-shot timed task that posts message 1004 to its handler when run, which the banner's message
 * handler treats as a refresh. It does nothing if the handler is null.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

final class RefreshTask extends TimedTask {

	public Handler handler;

	RefreshTask(Handler handler) {
		this.handler = handler;
		this.repeating = false;
		this.intervalSeconds = 0l;
	}

	@Override
	public final void run() {
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage();
			msg.what = 1004;
			msg.sendToTarget();
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

}
