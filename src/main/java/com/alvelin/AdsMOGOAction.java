/*
 * Sends a one-time report of the publisher id and an MD5-hashed device id, on a background thread.
 * action() sets the shared static fields (context, publisher id, hash, start server) and then
 * starts actionRunnable, which reads them. The device id is the telephony id when READ_PHONE_STATE
 * is granted, otherwise the WiFi MAC. The runnable issues HTTP GETs, rotating through four server
 * URLs, until one answers 200 with a body or four attempts have failed. A success writes
 * "is_aciton" false to preferences, so action() starts no thread on later calls.
 */
package com.alvelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Reports the publisher id and a hashed device id to the action server once per install.
 */
public class AdsMOGOAction {
	/**
	 * Assigned by action() before the thread starts; the runnable uses it only to open the
	 * preferences file after a successful send.
	 */
	private static Context con;
	private static String pid;
	private static final String ADSMOGO = "AdsMogo Action SDK";

	private static final String urlAction0 = "http://cfg.adserver-a.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction1 = "http://cfg.adserver-b.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction2 = "http://cfg.adserver-c.example/Action.ashx?cid=%s&uid=%s";
	private static final String urlAction3 = "http://cfg.adserver-d.example/Action.ashx?cid=%s&uid=%s";
	/**
	 * The runnable indexes this array with random and wraps with modulo 4, so it must keep four
	 * entries; format fills cid with the publisher id and uid with the hash.
	 */
	private static final String[] urlAction = { urlAction0, urlAction1,
			urlAction2, urlAction3 };
	private static final int TIMEOUT_TIME = 30000;

	/**
	 * Failure count, static and never reset, so it caps attempts at four for the whole process.
	 */
	private static int testIndex = 0;
	private static int random = 0;

	private static String deviceIDHash = "";
	/**
	 * Ends the loop both on success and after the fourth failure; once the loop has exited it
	 * stays true, so a thread started again in the same process skips the loop.
	 */
	private static boolean isSend = false;
	static private Runnable actionRunnable = new Runnable() {
		@Override
		public void run() {
			while (!isSend) {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							TIMEOUT_TIME);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					HttpConnectionParams.setSoTimeout(httpParameters,
							TIMEOUT_TIME);

					HttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					String url = String.format(urlAction[random], pid,
							deviceIDHash);

					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);

					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						// Only a 200 response with a non-null entity counts as sent; a null entity
						// falls through to the rotation below like any failure.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							isSend = true;
							SharedPreferences adsMogoPrefs = con
									.getSharedPreferences(ADSMOGO,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = adsMogoPrefs
									.edit();
							editor.putBoolean("is_aciton", false);
							editor.commit();

						} else {
							isSend = false;
						}

					}
					// a new client is made for each try, so its connection is closed here
					httpClient.getConnectionManager().shutdown();

				} catch (Exception e) {
					isSend = false;
					Log.i(ADSMOGO,
							"Caught ClientProtocolException in actionRunnable()",
							e);
				} 
				
				// try the next server, giving up after four failures
				if (!isSend) {
					// Example: start at 2 with every try failing; requests go to 2, 3, 0, 1, then
					// testIndex reaches 4 and the loop stops.
					random = (random + 1) % 4;
					testIndex++;
					if (testIndex > 3) {
						isSend = true;
					}
				}

			}

		}
	};

	public static void action(Context context, String publisherId) {
		
		con = context;
		pid = publisherId;
		deviceIDHash = getDeviceID(context);
		deviceIDHash = convertToHex(deviceIDHash);
		// Math.random() * 3 truncates to 0, 1 or 2, so index 3 is only ever reached by rotation.
		random = (int) (Math.random() * 3);
		SharedPreferences adsMOGOPrefs = context.getSharedPreferences(ADSMOGO,
				Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install sends; only a successful send stores
		// false.
		if (adsMOGOPrefs.getBoolean("is_aciton", true)) {
			Thread t = new Thread(actionRunnable);
			t.start();
		}
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes. Null or
	 * empty input gives an empty string, as does a missing MD5 algorithm. A fifteen-zero id is not
	 * hashed but doubled and padded to 32 zeros, the same length as a digest.
	 */
	public static String convertToHex(String data) {
		try {
			if (!TextUtils.isEmpty(data)) {
				if (data.equals("000000000000000")) {
					data = data + data + "00";
				} else {
					byte[] tempData = data.getBytes();
					MessageDigest md = MessageDigest.getInstance("MD5");
					tempData = md.digest(tempData);

					StringBuffer buf = new StringBuffer();
					for (int offset = 0; offset < tempData.length; offset++) {
						// Bytes are signed: -1 becomes 255 so toHexString gives "ff" instead of
						// "ffffffff", and the leading 0 turns 0x0a into "0a".
						int i = tempData[offset];
						if (i < 0)
							i += 256;
						if (i < 16)
							buf.append("0");
						buf.append(Integer.toHexString(i));
					}
					return buf.toString();
				}

			} else {
				data = "";
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		return data;
	}

	/**
	 * Never returns null: an empty or null telephony id, or a failure reading it, falls back to
	 * the WiFi MAC, and a null MAC becomes an empty string.
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "";
		try {
			if (isPermission(context, "android.permission.READ_PHONE_STATE")) {
				tmDevice = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(tmDevice)) {
			Log.w(AdsMOGOAction.ADSMOGO, "No IMEI");
			tmDevice = getIDByMAC(context);

			if (tmDevice == null) {
				Log.w(AdsMOGOAction.ADSMOGO, "Failed to take mac as IMEI");
				tmDevice = "";

			}

		}

		return tmDevice;
	}

	public static boolean isPermission(Context context, String permission) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the WiFi service or its connection info cannot be read, because the
	 * exception is caught and only logged.
	 */
	public static String getIDByMAC(Context context) {
		String macAddress = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			Log.i(AdsMOGOAction.ADSMOGO,
					"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
					e);
		}

		return macAddress;
	}
}
