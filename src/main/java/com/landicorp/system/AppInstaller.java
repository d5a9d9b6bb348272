package com.landicorp.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.landicorp.logging.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installs APK files and gives the date and time strings the test logs are named and stamped
 * with.
 */
public class AppInstaller {
    private static final String TAG = "landi_tag_andcomlib_AppInstaller";

    /** Set by init: whether this device is a Landi terminal. */
    private static Boolean supportedDevice;

    Context context;

    public AppInstaller(Context context) {
        this.context = context;
    }

    /**
     * Checks once whether the device is a Landi terminal (its manufacturer or brand is LANDI).
     */
    public static synchronized void init() {
        supportedDevice = "LANDI".equalsIgnoreCase(Build.MANUFACTURER) || "LANDI".equalsIgnoreCase(Build.BRAND);
        AppLogger.logVerbose(TAG, "supported device:" + supportedDevice);
    }

    public static synchronized boolean isSupportedDevice() {
        if (supportedDevice == null) {
            init();
        }
        return supportedDevice;
    }

    /** Today as yyyyMMdd, the prefix of the daily log files. */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss, for start and end times shown on screen. */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss.SSS, the stamp of each log line. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public boolean install(String apkPath) {
        return install(context, apkPath);
    }

    /**
     * Hands the APK to the system installer. Returns false when the file does not exist.
     */
    public boolean install(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            AppLogger.logVerbose(TAG, "install: no file " + apkPath);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
