package com.talnerel.base.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's identity as the requests send it.
 */
public class DeviceUtils {

    /** The Android id of this phone and app signing key ("" when the system gives none). */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A JSON text with the phone's make, model, Android release and id. */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("phoneBrand", Build.BRAND);
            info.put("phoneModel", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("deviceId", getDeviceId(context));
        } catch (JSONException e) {
            // put with a non-null String name and String value does not fail
        }
        return info.toString();
    }
}
