package com.talnerel.wallet.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Corner marks of the home apps in mode "01": an app's mark stays visible until the app is opened
 * once. Opening it (by H5 link, by route, from "more apps") stores the new visibility under the
 * app's id.
 */
public class AppVisibilityChecker {

    private static final String PREFS = "app_corner_mark";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isVisible(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        return prefs(context).getBoolean(appId, true);
    }

    public static void setShown(Context context, String appId, boolean visible) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        prefs(context).edit().putBoolean(appId, visible).apply();
    }

    public static void applyRoute(Context context, String appId, boolean visible) {
        setShown(context, appId, visible);
    }

    public static void check(Context context, String appId, boolean visible) {
        setShown(context, appId, visible);
    }
}
