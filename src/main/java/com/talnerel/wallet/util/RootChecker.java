package com.talnerel.wallet.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys system build or an su binary in one of the
 * places Android root kits put it.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/sbin/su", "/vendor/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
