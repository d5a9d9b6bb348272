/*
 * Caches mobile model names in a private SharedPreferences file as one boolean key per upper-cased
 * model, and answers case-insensitive membership lookups against it. saveBrandList fills the keys,
 * or clears the file and stamps the current time when given no models. isNeedBLE looks up one
 * model. isBrandListAvailable measures how many whole hours have passed since that stamp, which is
 * written only in the empty-list branch.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talnerel.wallet.bean.MobileBrandBean;

import java.util.List;

/**
 * <p/>
 * 保存品牌信息
 *
 */
public class BrandUtil {

    /**
     * SharedPreferences 文件的 name
     */
    private static final String SP_BRAND = "brand_";
    /**
     * Key of the last-update time in milliseconds; it shares the file with the model keys, so no
     * model may be named this.
     */
    private static final String UPDATE_SCHEDULE = "schedule_schedule";

    /**
     * 保存品牌列表
     *
     * @param list
     */
    public static void saveBrandList(Context context, List<MobileBrandBean> list) {
        if (context != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(SP_BRAND, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (list == null || list.size() == 0) {
                // Editor.commit applies clear before any put in the same edit, so the timestamp
                // written next survives the clear.
                editor.clear();
                updateSchedule(editor);
            } else {
                for (MobileBrandBean bean : list) {    //根据 SharedPreferences 的存储，避免了 key 重复的问题
                    // Upper-casing makes "abc" and "ABC" one key, which isNeedBLE also upper-cases
                    // to match; duplicate models just rewrite the same true value.
                    editor.putBoolean(bean.getMOBILE_MODEL().toUpperCase(), true);
                }
            }
            editor.commit();
        }
    }

    /**
     * 判断品牌列表缓存是否可用
     *
     * @param context
     * @return
     */
    public static boolean isBrandListAvailable(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SP_BRAND, Context.MODE_PRIVATE);
        // Defaulting to now makes a missing stamp count as 0 hours old, so the cache reads as
        // available; integer division truncates, e.g. 11h59m gives 11 (available), 12h gives 12
        // (not).
        long schedule_schedule = mSharedPreferences.getLong(UPDATE_SCHEDULE, System.currentTimeMillis());
        long time = (System.currentTimeMillis() - schedule_schedule) / 1000 / 3600;  //（时）
        return time < 12;  //更新间隔（时）
    }

    /**
     * 判断品牌列表中是否包含指定的品牌
     *
     * @param context
     * @param brand
     * @return
     */
    public static boolean isNeedBLE(Context context, String brand) {
        boolean contains = false;
        if (context != null && !TextUtils.isEmpty(brand)) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(SP_BRAND, Context.MODE_PRIVATE);
            // Models never saved, or an empty or null brand or context, yield false.
            contains = mSharedPreferences.getBoolean(brand.toUpperCase(), false);
        }
        return contains;
    }


    /**
     * 更新时间戳
     *
     * @param editor
     */
    private static void updateSchedule(SharedPreferences.Editor editor) {
        editor.putLong(UPDATE_SCHEDULE, System.currentTimeMillis());
    }
}
