/*
 * Adds merKey and the installed app's version name to BaseParam; version is read once as each
 * instance is built.
 */
package com.talnerel.http.entity.update;

import android.content.Context;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/config/getAppUpdateInfoNew; version is the app's own.
 */
public class GetUpdateInfoParam extends BaseParam {
    public String merKey;
    public String version = appVersion();

    /**
     * Any failure, such as a missing context or a failed package lookup, yields null instead of an
     * exception, so building the param does not throw on this path. Flags 0 asks only for the
     * basic package info.
     */
    private static String appVersion() {
        try {
            Context context = BaseApp.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
