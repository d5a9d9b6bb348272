/*
 * Appends timestamped log text to a per-day file in an mpossdk directory on external storage,
 * keeping all state in static fields. open must run before write or writeEntry, because it creates
 * the writer they use, and close ends that writer; a later open replaces it with a new one.
 */
package com.seltarix.mpos.sdk.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogWriter {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    private static FileLogWriter instance;
    private static SimpleDateFormat timeFormat;
    private static Writer writer;

    public static FileLogWriter open() throws IOException {
        if (instance == null) {
            instance = new FileLogWriter();
        }
        // With no such directory there is no logging: open returns null and leaves the writer as
        // it was.
        File file = new File(Environment.getExternalStorageDirectory(), "mpossdk");
        if (!file.exists()) {
            return null;
        }
        File logFile = new File(file, String.valueOf(dateFormat.format(new Date())) + ".txt");
        // On the first open of a day, every file in the directory is deleted before today's file
        // is created, so only the current day's log is kept; later opens that day append to it.
        if (!logFile.exists()) {
            for (File f : file.listFiles()) {
                f.delete();
            }
        }
        writer = new BufferedWriter(new FileWriter(logFile, true), 2048);
        timeFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]:");
        return instance;
    }

    private static void writeEntry(Class<?> cls, String tag, String message) throws IOException {
        writer.append(String.valueOf(timeFormat.format(new Date())) + "\n");
        writer.append(String.valueOf(cls.getSimpleName()) + "." + tag + ":\n" + message + "\n");
        writer.flush();
    }

    public static void write(String message) throws IOException {
        // The blank-line break comes first, then the timestamp and the message on one line.
        writer.append("\n" + timeFormat.format(new Date()));
        writer.append(message);
        writer.append("\n");
        writer.flush();
    }

    public static void close() throws IOException {
        writer.close();
    }
}
