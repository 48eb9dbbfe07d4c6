/*
 * Forwards a finished system download to JallaTixApkService: the SDK is first initialised with the
 * receiver's context. The download id then goes in as "did", with action 4, inside the "ExtraData"
 * bundle.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a finished DownloadManager download to JallaTixApkService as action 4.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		JallaTixManager.getInstance().initialize(context);
		Bundle extra = new Bundle();
		extra.putInt("action", 4);
		// -1 when the broadcast carries no download id.
		extra.putLong("did", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
		Intent service = new Intent(context, JallaTixApkService.class);
		service.putExtra("ExtraData", extra);
		context.startService(service);
	}
}
