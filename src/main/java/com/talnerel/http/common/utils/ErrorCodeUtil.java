package com.talnerel.http.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;

/**
 * The server codes that end the session: the loginKey expired or is unknown ("0001"), or the
 * account logged in on another device ("0002"). Handling one clears the saved login, tells the user
 * and opens the login screen. Callers ask under several names (isSpecialCode, isHandledCode,
 * shouldHandle, ...), all meaning the same.
 */
public class ErrorCodeUtil {
    public static final String CODE_LOGIN_EXPIRED = "0001";
    public static final String CODE_FORCE_OFFLINE = "0002";

    private static final String LOGIN_ACTIVITY = "com.talnerel.wallet.activity.login.NewLoginActivity";
    private static boolean logoutPending;

    public static boolean isSpecialCode(String code) {
        return CODE_LOGIN_EXPIRED.equals(code) || CODE_FORCE_OFFLINE.equals(code);
    }

    /**
     * Several requests may fail with the same code at once; one logout is enough.
     */
    public static void handleSpecialCode(Context context, String code) {
        if (!isSpecialCode(code)) {
            return;
        }
        synchronized (ErrorCodeUtil.class) {
            if (logoutPending) {
                return;
            }
            logoutPending = true;
        }
        final Context app = context != null ? context.getApplicationContext() : BaseApp.getAppContext();
        final String message = CODE_FORCE_OFFLINE.equals(code) ? "您的账号已在其他设备登录，请重新登录" : "登录已失效，请重新登录";
        LogUtils.warn("ErrorCodeUtil", code + " " + message);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (ErrorCodeUtil.class) {
                logoutPending = false;
            }
            UserInfoUtils.clearUserInfo(app);
            BaseApp.loginKey = null;
            MessageUtils.showToast(app, message);
            Intent intent = new Intent();
            intent.setClassName(app.getPackageName(), LOGIN_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        });
    }

    public static boolean isHandledCode(String code) {
        return isSpecialCode(code);
    }

    public static void handleCode(Context context, String code) {
        handleSpecialCode(context, code);
    }

    public static boolean isErrorCode(String code) {
        return isSpecialCode(code);
    }

    public static void showError(Context context, String code) {
        handleSpecialCode(context, code);
    }

    public static boolean isHandledErrorCode(String code) {
        return isSpecialCode(code);
    }

    public static void handleErrorCode(Context context, String code) {
        handleSpecialCode(context, code);
    }

    public static boolean shouldHandle(String code) {
        return isSpecialCode(code);
    }

    public static void handle(Context context, String code) {
        handleSpecialCode(context, code);
    }
}
