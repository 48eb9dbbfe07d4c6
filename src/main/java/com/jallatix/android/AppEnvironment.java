package com.jallatix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/**
 * What the SDK knows of the host app, filled once by init(Context) from the package manager and
 * the manifest's meta-data (JALLATIX_PID, the publisher id; JALLATIX_CHANNEL, the install channel).
 */
final class AppEnvironment {

	static Context appContext;
	/** Track/, Cache/ and Temp/ live under this folder. */
	static String storagePath;
	static String appId = "";
	static String channelId = "";
	static String appName = "";
	static String appVersion = "";
	/** 0, or when TrackUrlHandler last opened a session. */
	static long sessionStartMillis;

	static void init(Context context) {
		appContext = context.getApplicationContext();
		storagePath = new File(appContext.getFilesDir(), "JallaTix").getPath();
		PackageManager pm = appContext.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			appName = String.valueOf(pm.getApplicationLabel(info));
			Bundle metaData = info.metaData;
			if (metaData != null) {
				appId = String.valueOf(metaData.get("JALLATIX_PID"));
				channelId = String.valueOf(metaData.get("JALLATIX_CHANNEL"));
			}
			PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
			appVersion = String.valueOf(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * The banner's refresh interval in seconds: null or not positive gives 7200, "no refresh";
	 * anything shorter than 15 seconds is raised to 15.
	 */
	static int resolveInterval(Integer seconds) {
		if (seconds == null || seconds <= 0) {
			return 7200;
		}
		return Math.max(seconds, 15);
	}
}
