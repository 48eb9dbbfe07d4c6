/*
 * Resource message carrying a notification title, run as a DownloadTask.
 */
package com.jallatix.android;

final class ApkDownloadMessage extends JallaTixResMessage {

	public String title;

	@Override
	public final Runnable createMessageRunnable() {
		return new DownloadTask(this);
	}

}
