/*
 * Static switches for the package's logging: the enabled flag that AppLogger reads, and the shared
 * log directory held in TestLogger.logDir, which TestLogger and ResultWriter read again on each
 * call.
 */
package com.landicorp.logging;

/**
 * app log settings
 */
public class LogSettings {

    static String defaultBuffer = LogcatManager.BUFFER_MAIN;

    public static synchronized void enableLogging() {
        AppLogger.enabled = true;
    }

    public static void setLogDir(String logPath) {
        TestLogger.logDir = logPath;
    }

    public static synchronized void disableLogging() {
        AppLogger.enabled = false;
    }

    public static String getLogDir() {
        return TestLogger.logDir;

    }

    synchronized boolean isLoggingEnabled() {
        return AppLogger.enabled;
    }
}
