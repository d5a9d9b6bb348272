/*
 * Stores device model names in a private SharedPreferences file as upper-case boolean keys, plus
 * the time of the last sync under a separate key. saveBrandList writes the list, isBrandEnabled
 * checks one model against it, and isSyncedRecently tells whether the sync time is less than 12
 * hours old.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talnerel.wallet.bean.MobileBrandBean;

import java.util.List;

/**
 * 品牌名称的持久化存储
 *
 */
public class BrandPrefs {
    private static final String BRAND_PREFERENCES = "brand_";

    /**
     * 定时更新标识
     */
    private static final String SCHEDULE_UPDATE = "schedule_schedule";

    /**
     * 最后更新时间的时间戳存储工具
     */
    private static void markSyncTime(SharedPreferences.Editor pref) {
        // Stores System.currentTimeMillis(), the same unit isSyncedRecently reads back.
        pref.putLong(SCHEDULE_UPDATE, System.currentTimeMillis());
    }

    /**
     * 判断是否已经同步
     */
    public static boolean isSyncedRecently(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(BRAND_PREFERENCES, Context.MODE_PRIVATE);
        // With no stored stamp the default is 0, so a device that never synced reads as not
        // synced and fetches the list.
        long lastSyncTime = sharedPreferences.getLong(SCHEDULE_UPDATE, 0);

        // Milliseconds become whole hours; example: a sync 13.5 hours ago gives 13, so the list
        // counts as not synced.
        long gap = (System.currentTimeMillis() - lastSyncTime) / 1000 / 3600;

        if (gap >= 12) {
            return false;
        }

        return true;
    }

    /**
     * 判断一个品牌是否属于指定品牌
     */
    public static boolean isBrandEnabled(Context context, String brandModel) {
        if (context == null || TextUtils.isEmpty(brandModel)) {
            return false;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(BRAND_PREFERENCES, Context.MODE_PRIVATE);
        // Upper-casing here matches the upper-cased keys written by saveBrandList, so the lookup
        // ignores case.
        return sharedPreferences.getBoolean(brandModel.toUpperCase(), false);
    }

    /**
     * 将品牌字典更新到本地存储
     */
    public static void saveBrandList(Context context, List<MobileBrandBean> brandBeans) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(BRAND_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // An empty or null list wipes every stored model and then records the sync time. On
        // commit, clear is applied before the puts in the same editor, so the new stamp survives.
        if (brandBeans == null || brandBeans.size() == 0) {
            editor.clear();

            markSyncTime(editor);

            editor.commit();
            return;
        }

        // A non-empty list adds keys without clearing earlier ones and without recording the sync
        // time.
        for (MobileBrandBean item : brandBeans) {
            editor.putBoolean(item.getMOBILE_MODEL().toUpperCase(), true);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }
}
