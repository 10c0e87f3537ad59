/*
 * Reads device identifiers and connection state from Android system services and exposes them
 * through static methods. The IMEI, IMSI and wlan0 MAC values are kept in static fields that start
 * at a shared default string. Each getter returns its field directly once the field holds anything
 * else, so the system is queried only until a real value is obtained, and that value is then
 * reused. A failed read resets the field to the default, so the next call tries again.
 * getNetworkType is computed fresh on every call and returns one of the NetworkType codes.
 */
package com.tencent.map.geolocation.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public final class DeviceInfo {
  /**
   * A cached identifier that equals the default string or is empty means no value has been read
   * yet.
   */
  private static String imei = "01234567890ABCDEF";
  private static String imsi = "01234567890ABCDEF";
  private static String wlanMacAddress = "01234567890ABCDEF";

  public static String getWlanMacAddress() {
    if (!TextUtils.isEmpty(DeviceInfo.wlanMacAddress) && !"01234567890ABCDEF".equals(DeviceInfo.wlanMacAddress)) {
      return DeviceInfo.wlanMacAddress;
    }
    try {

      // Scans every interface, but only the one named wlan0 supplies the address.
      Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
      while (allNetInterfaces != null && allNetInterfaces.hasMoreElements()) {
        NetworkInterface next = allNetInterfaces.nextElement();
        if (next != null && next.getName().equalsIgnoreCase("wlan0")) {
          byte[] hardwareAddress = next.getHardwareAddress();
          if (hardwareAddress != null && hardwareAddress.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : hardwareAddress) {
              // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and 0x1B
              // give "0A:1B:" and then "0A:1B" once the trailing colon is removed below.
              sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
              sb.deleteCharAt(sb.length() - 1);
            }
            wlanMacAddress = sb.toString();
          }
        }
      }
    } catch (Throwable e) {
      wlanMacAddress = "01234567890ABCDEF";
    }
    return wlanMacAddress;
  }

  @SuppressLint("MissingPermission")
  public static String getImei(Context context) {
    if (!TextUtils.isEmpty(imei) && !"01234567890ABCDEF".equals(imei)) {
      return imei;
    }
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // From Android 10 on the device id is not readable, so the Android id stands in for it
      if (isAndroidQOrLater()) {
        imei = getAndroidId(context);
      } else if (Build.VERSION.SDK_INT >= 26) {
        // API 26 to 28 use getImei and older versions use getDeviceId.
        imei = tm.getImei();
      } else {
        imei = tm.getDeviceId();
      }
    } catch (Throwable e) {
      imei = "01234567890ABCDEF";
    }
    return imei;
  }

  public static String getModel() {
    String result = "";
    try {
      // Underscores are removed, so "AB_12" becomes "AB12". If reading fails, the empty string is
      // returned.
      result = Build.MODEL.replaceAll("[_]", "");
    } catch (Throwable e) {
      //ignore
    }
    return result;
  }

  @SuppressLint("MissingPermission")
  public static String getImsi(Context context) {
    if (!TextUtils.isEmpty(imsi) && !"01234567890ABCDEF".equals(imsi)) {
      return imsi;
    }
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (isAndroidQOrLater()) {
        // From API 29 the IMSI is never read. The field stays at the default, so every call on
        // these versions runs this branch again.
        imsi = "01234567890ABCDEF";
      } else {
        imsi = tm.getSubscriberId();
      }
    } catch (Throwable e) {
      imsi = "01234567890ABCDEF";
    }
    return imsi;
  }

  @SuppressLint("MissingPermission")
  public static int getNetworkType(Context context) {
    try {
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connManager == null ? null : connManager.getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        // From API 16 the result depends only on whether the connection is metered, so a metered
        // Wi-Fi link is reported as MOBILE. The transport type check below runs only on older
        // versions.
        if (Build.VERSION.SDK_INT >= 16) {
          if (connManager.isActiveNetworkMetered()) {
            return NetworkType.MOBILE;
          } else {
            return NetworkType.WIFI;
          }
        }
        if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
          return NetworkType.WIFI;
        } else {
          return  NetworkType.MOBILE;
        }
      } else {
        // A missing connectivity service, no active network and a network that is not yet
        // connected all count as DISCONNECTED, as does any exception.
        return NetworkType.DISCONNECTED;
      }
    } catch (Throwable e) {
      return NetworkType.DISCONNECTED;
    }
  }

  public static String getManufacturer() {
    String result = "";
    try {
      result = Build.MANUFACTURER.replaceAll("[_]", "");
    } catch (Throwable e) {
      //ignore
    }
    return result;
  }

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }


  private static String getAndroidId(Context context) {
    String androidId;
    try {
      // If this returns null, getImei does not keep it, because its emptiness check lets the next
      // call read again.
      androidId = Settings.System.getString(context.getContentResolver(), "android_id");
    } catch (Throwable e) {
      androidId = "01234567890ABCDEF";
    }
    return androidId;
  }

  private static boolean isAndroidQOrLater() {
    // True for API 29 and above.
    return Build.VERSION.SDK_INT > 28;
  }


  public final static class NetworkType {
    /**
     * Integer codes returned by getNetworkType.
     */
    public static final int DISCONNECTED = 1;
    public static final int MOBILE = 2;
    public static final int WIFI = 3;
    private static final int[] ALL_TYPES = new int[]{
            NetworkType.DISCONNECTED,
            NetworkType.MOBILE,
            NetworkType.WIFI,
    };

    protected NetworkType() {
    }
  }
}
