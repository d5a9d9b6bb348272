/*
 * Each identifier getter asks the TelephonyManager and maps a null answer to "". Any
 * RuntimeException, such as a SecurityException when the permission is missing, is also turned
 * into "", so callers get a String rather than an exception.
 */
package com.talnerel.wallet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The phone's model and telephony identifiers, sent with a login. An identifier the system does
 * not give out (newer Android versions restrict them) is returned as "".
 */
public class DeviceInfoUtils {

    public static String getDeviceModel() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * If getSystemService returns null, the call that follows throws a NullPointerException, and
     * each caller's catch turns it into "".
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Only lint warnings are suppressed; a missing permission at run time is handled by the catch
     * below.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        try {
            String serial = telephony(context).getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
