/*
 * Wraps android.util.Log with one switch shared by the whole process: while logging is disabled,
 * each method skips the call and returns 1 instead of the byte count Log returns.
 */
package com.teltalor.het.api;

import android.util.Log;

public class BluetoothLog {
    final static private String DEBUG_TAG               = "BluetoothLog";
    
    /**
     * Static, so one setBluetoothLog call affects every caller at once; it starts enabled.
     */
    private static boolean      logEnable               = true;

    public static int d(String tag, String msg) {
        if (logEnable) {
            return Log.d(tag, msg);
        }
        // A fixed value when logging is off, so the result alone does not show whether a message
        // was written.
        return 1;
    }
    
    public static int e(String tag, String msg) {
        if (logEnable) {
            return Log.e(tag, msg);
        }
        return 1;
    }
    
    public static int e(String tag, String msg, Throwable tr) {
        if (logEnable) {
            return Log.e(tag, msg, tr);
        }
        return 1;
    }
    
    public static boolean getBluetoothLogStatus(){
        return logEnable;
    }

    public static int i(String tag, String msg) {
        if (logEnable) {
            return Log.i(tag, msg);
        }
        return 1;
    }
    
    public static void setBluetoothLog(boolean enable) {
        logEnable = enable;
    }

    public static int v(String tag, String msg) {
        if (logEnable) {
            return Log.v(tag, msg);
        }
        return 1;
    }

    public static int w(String tag, String msg) {
        if (logEnable) {
            return Log.w(tag, msg);
        }
        return 1;
    }
}
