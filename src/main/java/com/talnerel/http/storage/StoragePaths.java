package com.talnerel.http.storage;

import com.talnerel.base.BaseApp;

import java.io.File;

/**
 * Where the app keeps downloaded files: its external files folder (the internal one when no external
 * storage is there) and, under it, the download folder.
 */
public class StoragePaths {
    public static final String externalRootPath = rootPath();
    public static final String downloadPath = File.separator + "download" + File.separator;

    private static String rootPath() {
        File dir = BaseApp.getAppContext().getExternalFilesDir(null);
        return (dir != null ? dir : BaseApp.getAppContext().getFilesDir()).getPath();
    }
}
