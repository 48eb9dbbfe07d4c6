/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 * Every setting is kept under its setter's name, without "set".
 */
package com.adchina.android.ads;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
	private static final Map<String, Object> SETTINGS = new HashMap<String, Object>();

	public static Object getSetting(String name) {
		return SETTINGS.get(name);
	}

	public static void setDebugMode(boolean on) {
		SETTINGS.put("DebugMode", on);
	}

	public static void setLogMode(boolean on) {
		SETTINGS.put("LogMode", on);
	}

	public static void setRefershinterval(int seconds) {
		SETTINGS.put("Refershinterval", seconds);
	}

	public static void setAppName(String name) {
		SETTINGS.put("AppName", name);
	}

	public static void setContentTargeting(String keywords) {
		SETTINGS.put("ContentTargeting", keywords);
	}

	public static void setBirthday(String birthday) {
		SETTINGS.put("Birthday", birthday);
	}

	public static void setPostalCode(String postalCode) {
		SETTINGS.put("PostalCode", postalCode);
	}

	public static void setTelephoneNumber(String number) {
		SETTINGS.put("TelephoneNumber", number);
	}

	public static void setResolution(String resolution) {
		SETTINGS.put("Resolution", resolution);
	}

	public static void setLoadingImg(int drawable) {
		SETTINGS.put("LoadingImg", drawable);
	}

	public static void setCloseImg(int drawable) {
		SETTINGS.put("CloseImg", drawable);
	}

	public static void setFullScreenTimerTextColor(int color) {
		SETTINGS.put("FullScreenTimerTextColor", color);
	}

	public static void setShowFullScreenTimer(boolean show) {
		SETTINGS.put("ShowFullScreenTimer", show);
	}

	public static void setFullScreenAdspaceId(String id) {
		SETTINGS.put("FullScreenAdspaceId", id);
	}

	public static void setVideoAdspaceId(String id) {
		SETTINGS.put("VideoAdspaceId", id);
	}
}
