package com.talnerel.base.storage.cache;

import android.content.SharedPreferences;

/**
 * The app's cached configuration and card-amount limits: values read at once, changes kept until
 * commit() writes them.
 */
public class CardAmountStore {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    CardAmountStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public synchronized CardAmountStore putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, value);
        return this;
    }

    /**
     * Writes the changes made since the last commit.
     *
     * @return false when the write failed
     */
    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean written = editor.commit();
        editor = null;
        return written;
    }
}
