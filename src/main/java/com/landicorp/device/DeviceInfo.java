package com.landicorp.device;

import android.os.Build;

/**
 * Identifies the device in FTP sessions and logs.
 */
public class DeviceInfo {

    /**
     * Manufacturer, model and release joined by '_', e.g. "LANDI_APOS A8_7.1.2".
     */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }
}
