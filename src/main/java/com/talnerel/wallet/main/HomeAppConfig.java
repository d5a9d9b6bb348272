package com.talnerel.wallet.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talnerel.http.entity.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home menus as the server last sent them: the head menu (is_head_menu "Y", at most 4 shown)
 * and the grid ("N"). Home and "more apps" save and read the same two lists; they are cleared on
 * logout, account cancellation and a failed merchant switch.
 */
public class HomeAppConfig {

    /**
     * Grid cells shown on the home page. With more grid apps the last cell becomes "更多应用".
     */
    public static final int displayLimit = 8;

    public static final int maxDisplayCount = displayLimit;

    private static final String PREFS = "home_app_config";
    private static final String KEY_HEAD = "head_apps";
    private static final String KEY_GRID = "grid_apps";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, List<AppBean> apps) {
        prefs(context).edit().putString(key, JSON.toJSONString(apps == null ? new ArrayList<AppBean>() : apps)).apply();
    }

    private static List<AppBean> read(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<AppBean> list = JSON.parseArray(json, AppBean.class);
        return list == null ? new ArrayList<>() : list;
    }

    public static void saveHeadApps(Context context, List<AppBean> apps) {
        save(context, KEY_HEAD, apps);
    }

    public static void saveGridApps(Context context, List<AppBean> apps) {
        save(context, KEY_GRID, apps);
    }

    public static void saveHeadMenuApps(Context context, List<AppBean> apps) {
        saveHeadApps(context, apps);
    }

    public static void saveJiugongApps(Context context, List<AppBean> apps) {
        saveGridApps(context, apps);
    }

    public static List<AppBean> getHeadApps(Context context) {
        return read(context, KEY_HEAD);
    }

    public static List<AppBean> getGridApps(Context context) {
        return read(context, KEY_GRID);
    }

    /**
     * The grid apps: what the home grid pages through and "more apps" lists.
     */
    public static List<AppBean> getAllApps(Context context) {
        return getGridApps(context);
    }

    public static List<AppBean> getHomeApps(Context context) {
        return getGridApps(context);
    }

    public static List<AppBean> getJiugonggeList(Context context) {
        return getGridApps(context);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void clearData(Context context) {
        clear(context);
    }

    public static void onLogout(Context context) {
        clear(context);
    }
}
