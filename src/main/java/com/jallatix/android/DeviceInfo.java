/*
 * Collects device and network facts into static fields and static lookups. initDeviceInfo fills
 * identifiers and screen metrics from a Context. The other methods query Wi-Fi, connectivity and
 * telephony services on demand. getOperatorName caches its answer in a static field, so only the
 * first call reads the telephony service.
 */
package com.jallatix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

final class DeviceInfo
{
  public static String androidId;
  public static String deviceImei;
  public static int densityDpi;
  private static boolean needsRefresh;
  private static String operatorName;
  public static String resolution;
  public static int screenMinSide;
  public static String simSerial;
  public static String uniqueId;

  static
  {
    // Start every identifier at "" so initDeviceInfo's concatenations never begin from null.
    uniqueId = "";
    resolution = "";
    androidId = "";
    deviceImei = "";
    simSerial = "";
    needsRefresh = false;
    operatorName = null;
  }

  public static void initDeviceInfo(Context context)
  {
    TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony != null)
    {
      // String concatenation turns a null id into the text "null".
      deviceImei = deviceImei + telephony.getDeviceId();
      simSerial = simSerial + telephony.getSimSerialNumber();
    }
    androidId = androidId + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // The most significant 64 bits come from the android id's hash. The least significant bits
    // hold the IMEI hash shifted into the upper half, OR-ed with the SIM serial hash.
    uniqueId = new UUID(androidId.hashCode(), (long)deviceImei.hashCode() << 32 | simSerial.hashCode()).toString();
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    densityDpi = metrics.densityDpi;
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    // Larger side first whatever the orientation. A 720x1280 portrait display gives "1280x720" and
    // screenMinSide 720.
    if (width > height)
    {
      resolution = width + "x" + height;
      screenMinSide = height;
    }
    else
    {
      resolution = height + "x" + width;
      screenMinSide = width;
    }
    needsRefresh = false;
  }

  final static String getMacAddress(Context context)
  {
    return "" + ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
  }

  public static final int getNetworkType(Context context)
  {
    int type = 0;
    NetworkInfo[] networks = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
    // Connecting counts as available. The first matching entry in the array wins, so its order
    // decides between Wi-Fi (1) and mobile (2). 0 means neither was found.
    for (int j = 0; j < networks.length; j++)
    {
      if ((networks[j].getType() == ConnectivityManager.TYPE_WIFI) && ((networks[j].getState() == NetworkInfo.State.CONNECTING) || (networks[j].getState() == NetworkInfo.State.CONNECTED)))
      {
        type = 1;
        break;
      }
      if ((networks[j].getType() == ConnectivityManager.TYPE_MOBILE) && ((networks[j].getState() == NetworkInfo.State.CONNECTING) || (networks[j].getState() == NetworkInfo.State.CONNECTED)))
      {
        type = 2;
        break;
      }
    }
    return type;
  }

  public static String networkTypeName(int networkType)
  {
    switch (networkType)
    {
    default:
      return "NS_NA";
    case 1:
      return "WIFI";
    // Case 2 falls out of the switch to the "WWAN" return.
    case 2:
    }
    return "WWAN";
  }

  public static final String getOperatorName(Context context)
  {
    String str;
    // Cached after the first call, including the "n/a" result.
    if (operatorName != null)
    {
      str = operatorName;
    }
    else
    {
      TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephony != null)
      {
        // CDMA phones report the operator from the network; others report it from the SIM. Either
        // way it is read only when the SIM is ready.
        if ((telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) && (telephony.getSimState() == TelephonyManager.SIM_STATE_READY))
          operatorName = telephony.getNetworkOperator();
        else if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY)
          operatorName = telephony.getSimOperator();
        String name;
        // An operator code is a 3-digit country code and a 2- or 3-digit network code
        if (operatorName == null || operatorName.length() < 5)
        {
          name = "n/a";
        }
        else
        {
          // Example: "46001" gives mcc 460 and mnc 1. A non-numeric code makes Integer.valueOf
          // throw NumberFormatException.
          int mcc = Integer.valueOf(operatorName.substring(0, 3));
          int mnc = Integer.valueOf(operatorName.substring(3));
          // Country code 460: map the network code to the carrier name
          if (mcc == 460)
          {
            if ((mnc == 0) || (mnc == 2) || (mnc == 7))
              operatorName = "中国移动";
            else if ((mnc == 1) || (mnc == 6))
              operatorName = "中国联通";
            else if ((mnc == 3) || (mnc == 5))
              operatorName = "中国电信";
            else if (mnc == 4)
              operatorName = "中国卫星全球网络";
          }
          // Codes outside country 460, and unlisted network codes, are returned as the raw digit
          // string.
          name = operatorName;
        }
        operatorName = name;
      }
      else
      {
        operatorName = "n/a";
      }
      str = operatorName;
    }
    return str;
  }
}
