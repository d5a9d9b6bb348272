package com.landicorp.device;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths of the device. Every path ends with a separator, because callers append file
 * names to it directly (getSdCardPath() + "MobilePayResult/...").
 */
public class DeviceInfo2 {

    /**
     * Whether the external storage (the SD card) is mounted read-write.
     */
    public boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage directory, e.g. "/storage/emulated/0/".
     */
    public String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * Same directory as getSdCardPath; the camera test saves under it.
     */
    public String getSdPath() {
        return getSdCardPath();
    }

    /**
     * Root of the test files (fileTest/, TestApp/): the external storage directory.
     */
    public String getRootPath() {
        return getSdCardPath();
    }

    /**
     * Parent of the test log folders (TestLog_brand_model).
     */
    public String getBasePath() {
        return getRootPath();
    }
}
