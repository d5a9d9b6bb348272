// Stand-in for the Landi communication library's version helper (com.landicorp.util.CommVersionInfo).
package com.landicorp.util;

public class CommVersionInfo {
    public static final String VERSION = "1.5.22.0902";

    public static String getVersion() {
        return VERSION;
    }

    /** The prefix of the library's log lines: its version. */
    public static String getLogPrefix() {
        return "[" + VERSION + "] ";
    }
}
