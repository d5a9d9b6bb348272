/*
 * Keeps one shared instance over a private SharedPreferences file named "download_record", where
 * each download URL is a key and its saved byte count is the value.
 */
package com.talnerel.http.client.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers how many bytes of each download URL are on disk, so a download can resume.
 */
public class DownloadRecordManager {
    private static DownloadRecordManager instance;
    private final SharedPreferences prefs;

    private DownloadRecordManager(Context context) {
        // Taking the application context keeps the long-lived singleton from holding on to
        // whichever Activity first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("download_record", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordManager(context);
        }
        return instance;
    }

    public void saveProgress(String url, long size) {
        // apply() writes in the background; a later save for the same URL replaces the earlier
        // count.
        prefs.edit().putLong(url, size).apply();
    }

    public long getProgress(String url) {
        // An unknown URL gives 0, so its download starts from the first byte.
        return prefs.getLong(url, 0);
    }
}
