/*
 * Lazily creates one KeyValueStore over the private SharedPreferences file "default_store" and
 * returns that same instance on later calls. KeyValueStore writes strings, booleans and longs, and
 * reads them back with defaults.
 */
package com.talnerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnerel.base.BaseApp;

/**
 * The app's default key-value store (file "default_store" of the app's private preferences).
 */
public class StorageUtils {

    private static KeyValueStore defaultStore;

    /**
     * Synchronized, so concurrent first calls create only one store. BaseApp.getAppContext must
     * return a context by the time of the first call.
     */
    public static synchronized KeyValueStore getDefaultStore() {
        if (defaultStore == null) {
            defaultStore = new KeyValueStore(BaseApp.getAppContext()
                    .getSharedPreferences("default_store", Context.MODE_PRIVATE));
        }
        return defaultStore;
    }

    public static class KeyValueStore {

        private final SharedPreferences prefs;

        KeyValueStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean encode(String key, String value) {
            // commit writes synchronously and returns whether the value was stored, so each encode
            // blocks its calling thread until the write finishes.
            return prefs.edit().putString(key, value).commit();
        }

        public boolean encode(String key, boolean value) {
            return prefs.edit().putBoolean(key, value).commit();
        }

        public boolean encode(String key, long value) {
            return prefs.edit().putLong(key, value).commit();
        }

        public String decodeString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public boolean decodeBool(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        /**
         * A key that was never written reads as 0.
         */
        public long decodeLong(String key) {
            return prefs.getLong(key, 0L);
        }
    }
}
