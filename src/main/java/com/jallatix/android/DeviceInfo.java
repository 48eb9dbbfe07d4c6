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
    uniqueId = "";
    resolution = "";
    androidId = "";
    deviceImei = "";
    simSerial = "";
    needsRefresh = false;
    operatorName = null;
  }

  public static void initDeviceInfo(Context paramContext)
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    if (localTelephonyManager != null)
    {
      deviceImei = deviceImei + localTelephonyManager.getDeviceId();
      simSerial = simSerial + localTelephonyManager.getSimSerialNumber();
    }
    androidId = androidId + Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    uniqueId = new UUID(androidId.hashCode(), (long)deviceImei.hashCode() << 32 | simSerial.hashCode()).toString();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
    float f = localDisplayMetrics.density;
    densityDpi = localDisplayMetrics.densityDpi;
    int i = localDisplayMetrics.widthPixels;
    int j = localDisplayMetrics.heightPixels;
    if (i > j)
    {
      resolution = i + "x" + j;
      screenMinSide = j;
    }
    else
    {
      resolution = j + "x" + i;
      screenMinSide = i;
    }
    needsRefresh = false;
  }

  final static String getMacAddress(Context paramContext)
  {
    return "" + ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
  }

  public static final int getNetworkType(Context paramContext)
  {
    int i = 0;
    NetworkInfo[] arrayOfNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getAllNetworkInfo();
    for (int j = 0; j < arrayOfNetworkInfo.length; j++)
    {
      if ((arrayOfNetworkInfo[j].getType() == 1) && ((arrayOfNetworkInfo[j].getState() == NetworkInfo.State.CONNECTING) || (arrayOfNetworkInfo[j].getState() == NetworkInfo.State.CONNECTED)))
      {
        i = 1;
        break;
      }
      if ((arrayOfNetworkInfo[j].getType() == 0) && ((arrayOfNetworkInfo[j].getState() == NetworkInfo.State.CONNECTING) || (arrayOfNetworkInfo[j].getState() == NetworkInfo.State.CONNECTED)))
      {
        i = 2;
        break;
      }
    }
    return i;
  }

  public static String networkTypeName(int paramInt)
  {
    switch (paramInt)
    {
    default:
      return "NS_NA";
    case 1:
      return "WIFI";
    case 2:
    }
    return "WWAN";
  }

  public static final String getOperatorName(Context paramContext)
  {
    String str;
    if (operatorName != null)
    {
      str = operatorName;
    }
    else
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      if (localTelephonyManager != null)
      {
        if ((localTelephonyManager.getPhoneType() == 2) && (localTelephonyManager.getSimState() == 5))
          operatorName = localTelephonyManager.getNetworkOperator();
        else if (localTelephonyManager.getSimState() == 5)
          operatorName = localTelephonyManager.getSimOperator();
        String name;
        // An operator code is a 3-digit country code and a 2- or 3-digit network code
        if (operatorName == null || operatorName.length() < 5)
        {
          name = "n/a";
        }
        else
        {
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
