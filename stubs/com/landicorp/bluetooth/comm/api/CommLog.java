// Stand-in for the Landi communication library's log helper (com.landicorp.bluetooth.comm.api.CommLog):
// writes to the Android log when debugging is on (errors always).
package com.landicorp.bluetooth.comm.api;

import android.util.Log;

public class CommLog {
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /** Bonding and pairing trace. */
    public static void logPairing(String tag, String msg) {
        d(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
