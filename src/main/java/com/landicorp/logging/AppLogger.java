/*
 * Gates five level-named logging methods on one static flag, enabled, which LogSettings switches
 * at run time; each method takes a tag and a message and tests the flag first.
 */
package com.landicorp.logging;

/**
 * app log ,log enable/disable
 */
public class AppLogger {

    static boolean enabled = true;

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void logWarn(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
        }
    }
}
