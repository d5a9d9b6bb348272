package com.talnerel.wallet.util;

import android.content.Context;

import com.talnerel.base.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small key-value store on disk (one file per key in the app's cache folder "CacheStore"), for
 * Serializable values that must outlive the process, such as the ad visit records.
 */
public class CacheStore {

    private static final String TAG = "CacheStore";
    private static CacheStore instance;

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheStore get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "CacheStore");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new CacheStore(dir);
        }
        return instance;
    }

    public synchronized void put(String key, Serializable value) {
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.error(TAG, "cannot create " + dir);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            LogUtils.error(TAG, "put " + key + ": " + e);
        }
    }

    /**
     * @return the stored value, or null when there is none or it cannot be read
     */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtils.error(TAG, "get " + key + ": " + e);
            return null;
        }
    }

    /**
     * Removes every stored value.
     */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
