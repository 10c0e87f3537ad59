/*
 * Reads a device IMEI through a path chosen by Android API level, and finds the first non-loopback
 * IP address. getImei sends API 26+ to getImeiApi26, 23–25 to getImeiForSubscription and 21–22 to
 * getImeiLegacy. Below 21 it reads TelephonyManager.deviceId directly. getImeiForSubscription
 * falls back to getImeiLegacy when no active subscription is listed. A comma-separated value is
 * cut to its first part before it is returned.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import app.attributes.logDebug
import app.attributes.logWarning
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object DeviceIdUtil {
    /**
     * Only the first version branch that matches runs, and its result is returned as is. Any
     * exception it throws, such as a SecurityException, is printed here and the method returns an
     * empty string.
     */
    fun getImei(context: Context): String {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return getImeiApi26(context)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getImeiForSubscription(context)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getImeiLegacy(context)
            }
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyManager.deviceId ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * First tries TelephonyManager's getImei through reflection, if the permission is held.
     * Otherwise it reads the system property ril.gsm.imei and keeps the text before the first
     * comma, e.g. "111,222" becomes "111". Only the four reflection exceptions below are caught
     * here; any other exception reaches the caller.
     */
    fun getImeiLegacy(context: Context): String {
        try {
            //5.0-6.0的版本
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE)
            var imei = ""
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && telephonyManager != null
            ) {
                imei = telephonyManager.javaClass.getMethod("getImei").invoke(telephonyManager) as String
            }
            // A non-empty reflected value is returned at once, so the property lookup is skipped.
            if (imei != "") {
                return imei
            }
            // SystemProperties is reached through reflection. Its static get(key, default) is
            // invoked with a null receiver and an empty default, so a missing property gives ""
            // and the method returns "".
            val clazz = Class.forName("android.os.SystemProperties")
            imei = clazz.getMethod("get", String::class.java, String::class.java)
                .invoke(null, "ril.gsm.imei", "") as String
            if (!TextUtils.isEmpty(imei)) {
                imei =
                    imei.split(",").toTypedArray()
                        .let { parts -> if (parts.isNotEmpty()) parts[0] else imei }
            } else {
                return ""
            }
            return imei
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            logWarning("getIMEI error : " + e.message)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            logWarning("getIMEI error : " + e.message)
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            logWarning("getIMEI error : " + e.message)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            logWarning("getIMEI error : " + e.message)
        }

        return ""
    }

    /**
     * Reads the IMEI for the SIM slot of an active subscription by calling getImei(int) through
     * reflection. A reflection failure is printed and gives "".
     */
    fun getImeiForSubscription(context: Context): String {
        //6.0-8.0的版本
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCount = tm.phoneCount
        // Without READ_PHONE_STATE the method returns "" before any subscription query.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        val subsMgr = SubscriptionManager.from(context)
        val mobileActiveCount = subsMgr.activeSubscriptionInfoCount
        val mSubList = SubscriptionManager.from(context).activeSubscriptionInfoList
        if (mSubList != null && !mSubList.isEmpty()) {
            // Only the first listed subscription is used, so on a multi-SIM device its slot index
            // decides which IMEI comes back.
            val info = mSubList[0]
            try {
                val reflectMethod = tm.javaClass.getMethod("getImei", Int::class.java)
                return reflectMethod.invoke(tm, info.simSlotIndex) as String
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        } else {
            return getImeiLegacy(context)
        }

        return ""
    }

    /**
     * Uses the public TelephonyManager.getImei(). A non-empty value is cut at the first comma and
     * logged. Otherwise getImei(0), for slot 0, is tried, and null becomes "".
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getImeiApi26(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        val imeiApiO = tm.imei
        if (!TextUtils.isEmpty(imeiApiO)) {
            val imei =
                imeiApiO.split(",").toTypedArray()
            val imeiApi26 = if (imei.isNotEmpty()) imei[0] else imeiApiO
            logDebug("getIMEI imei: $imeiApi26")
            return imeiApi26
        }
        return tm.getImei(0) ?: ""
    }

    /**
     * Walks each network interface and its addresses in enumeration order, skips loopback
     * addresses and returns the first address of the requested family. A host string without ':'
     * counts as IPv4. IPv6 results are upper-cased after the zone is cut, e.g. fe80::1%wlan0
     * becomes FE80::1. When nothing matches, or any exception is thrown, the result is "".
     */
    fun getIpAddress(useIPv4: Boolean): String {
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs: List<InetAddress> = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop IPv6 zone suffix
                                return if (delim < 0) sAddr.uppercase(Locale.getDefault()) else sAddr.substring(
                                    0,
                                    delim
                                ).uppercase(Locale.getDefault())
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        } // eat exceptions

        return ""
    }
}
