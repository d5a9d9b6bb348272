/*
 * Starts the screen named by a page key string. navigate matches the key against RouteKey names
 * and picks the target activity and extras; launchActivity builds and starts the intent. The
 * settle-card route starts its own intent instead. Empty or unmatched keys start nothing.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.module.authidcard.AuthIdCardPicActivity;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;

//页面跳转
public class PageRouter {

    /**
     * Keys are matched by constant name through toString, so a page key such as "FACE_AUTH"
     * selects FACE_AUTH.
     */
    enum RouteKey {
        /**
         * 身份证正面
         */
        ID_FRONT,
        /**
         * 身份证反面
         */
        ID_BACK,
        /**
         * 手持身份证
         */
        ID_HAND,

        /**
         * 结算卡
         */
        SETTLE_AUTH,

        /**
         * 人脸识别
         */
        FACE_AUTH,

        /**
         * 首页
         */
        HOME;
    }

    private static void launchActivity(Context context, @Nullable Bundle extras, @NonNull Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (null != extras) {
            intent.putExtras(extras);
            // Only the ID-card route passes extras, so only that launch gets
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ContextCompat.startActivity(context, intent, null);
    }

    /**
     * 页面跳转
     *
     * @param context 上下文
     * @param pageUrl 目标页面标识
     * @param havID   是否已有身份证信息
     */
    public static void navigate(Context context, String pageUrl, boolean havID) {

        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        Bundle bundle = null;
        Intent intent = null;
        Class nAticity = null;
        // Substring match, so any key containing an ID-card name, such as "ID_BACK_2", routes
        // here, while the later branches need an exact match.
        if (pageUrl.contains(RouteKey.ID_FRONT.toString()) || pageUrl.contains(RouteKey.ID_BACK.toString())
                || pageUrl.contains(RouteKey.ID_HAND.toString())) {
            bundle = new Bundle();
            bundle.putBoolean("havID", havID);
            // The full key is forwarded as nextPage for the ID-card screen.
            bundle.putString("nextPage", pageUrl);
            nAticity = AuthIdCardPicActivity.class;
        } else if (RouteKey.FACE_AUTH.toString().equals(pageUrl)) {
            //人脸识别
            nAticity = AuthFaceTipsActivity.class;
        } else if (RouteKey.SETTLE_AUTH.toString().equals(pageUrl)) {
            // Bypasses launchActivity, so this launch never gets FLAG_ACTIVITY_NEW_TASK.
            intent = new Intent(context, SettleCardAuthActivity.class);
            intent.putExtra("flag", "next");
            context.startActivity(intent);
            return;
        } else if (RouteKey.HOME.toString().equals(pageUrl)) {
            // Marks the user as logged in before the home screen opens.
            UserInfoUtils.setUserLogined(true);
            //首页
            nAticity = MainActivity.class;
        } else {
            return;
        }
        launchActivity(context, bundle, nAticity);
    }
}
