package com.landicorp.testframe;

/**
 * Owns the LogView a test screen prints to.
 */
public class LogPrinter {

    LogView logView;

    public LogPrinter(LogView logView) {
        this.logView = logView;
    }
}
