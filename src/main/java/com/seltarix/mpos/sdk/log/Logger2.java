/*
 * Static logging front end: each level method, when loggingEnabled is set, hands the message text
 * to writeLog, which appends it to the daily file through FileLogWriter and then checks the
 * console flags. The file is opened and closed for every message, so FileLogWriter's shared writer
 * lives only for one call. IOExceptions from file writing are printed and not passed to the
 * caller.
 */
package com.seltarix.mpos.sdk.log;

import android.content.Context;

import java.io.IOException;

public final class Logger2 {
    private static Context context;
    /**
     * Each initializer below copies the one before it, so every flag starts as TRUE, and changing
     * this initializer changes all of them.
     */
    private static Boolean consoleEnabled = Boolean.TRUE;
    private static Boolean debugEnabled = consoleEnabled;
    private static Boolean infoEnabled = debugEnabled;
    private static Boolean verboseEnabled = infoEnabled;
    private static Boolean warnEnabled = verboseEnabled;
    private static Boolean errorEnabled = warnEnabled;
    private static Boolean allLevelsEnabled = errorEnabled;
    private static Boolean loggingEnabled = allLevelsEnabled;
    /**
     * Gates file output on its own, apart from the Boolean flags above.
     */
    private static boolean fileWriterEnabled = true;

    private static Context getContext() {
        return context;
    }

    private static void setContext(Context c) {
        context = c;
    }

    /**
     * msg must be non-null, since toString is called on it outside writeLog, and the resulting
     * exception is not caught here.
     */
    public static void debug(String tag, Object msg) {
        if (loggingEnabled.booleanValue()) {
            try {
                writeLog(tag, msg.toString(), 'd');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void info(String tag, Object msg) {
        if (loggingEnabled.booleanValue()) {
            try {
                writeLog(tag, msg.toString(), 'i');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void verbose(String tag, Object msg) {
        if (loggingEnabled.booleanValue()) {
            try {
                writeLog(tag, msg.toString(), 'v');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void warn(String tag, Object msg) {
        if (loggingEnabled.booleanValue()) {
            try {
                writeLog(tag, msg.toString(), 'w');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void error(String tag, Object msg) {
        if (loggingEnabled.booleanValue()) {
            try {
                writeLog(tag, msg.toString(), 'e');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeLog(String tag, String message, char level) throws IOException {
        // A null from open means the log directory is missing, which skips file output quietly;
        // write is called only after a non-null open because it relies on the writer open creates.
        if (fileWriterEnabled && FileLogWriter.open() != null) {
            FileLogWriter.write(message);
            FileLogWriter.close();
        }
        if (consoleEnabled.booleanValue()) {
            // The per-level checks produce no console output.
            if (!debugEnabled.booleanValue() && allLevelsEnabled.booleanValue()) {
            }
            if (!infoEnabled.booleanValue() && allLevelsEnabled.booleanValue()) {
            }
            if (!verboseEnabled.booleanValue() && allLevelsEnabled.booleanValue()) {
            }
            if (!warnEnabled.booleanValue() && allLevelsEnabled.booleanValue()) {
            }
            if (!errorEnabled.booleanValue() && allLevelsEnabled.booleanValue()) {
            }
        }
    }
}
