/*
 * Passes each log message to one optional static listener and drops it when none is set; every tag
 * argument is ignored.
 */
package com.fo.compat.utils;

public class LogHelper {
    public interface LogListener {
        void onLog(String message);
    }

    private static LogListener listener;

    public static void logMessage(String tag, String message) {
        if (listener != null)
            listener.onLog(message);
    }

    public static void log(String message) {
        if (listener != null)
            listener.onLog(message);
    }

    /**
     * No debug state is kept, so every overload logs whenever a listener exists.
     */
    public static void setDebugEnabled(boolean enabled) {
        // Does nothing.
    }

    public static void logDefault(String message) {
        logTagged("fo_compat", message);
    }

    public static void logTagged(String tag, String message) {
        if (listener != null)
            listener.onLog(message);
    }
}
