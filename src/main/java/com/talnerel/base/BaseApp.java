package com.talnerel.base;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.log.LogManager;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.lib_mvvm.network.manager.NetworkStateReceive;
import com.talnerel.wallet.broadcast.InnerRecevier;

import sdj.base.crash.CrashHandler;

/**
 * Base of the app's Application (OApplication extends App extends BaseApp), so that every caller of
 * BaseApp, App and OApplication reaches the same object and the same process-wide fields.
 */
public class BaseApp extends Application {

    private static BaseApp appContext;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 0f;
    public static String merchantCode;
    public static String loginKey;
    public static String userId;
    public static String passWord;
    public static String bankName;
    public static String phoneNum;
    public static String ACTION;
    public static String REGISTERACTION;
    public static boolean isActivate = false;
    public static boolean isBuyVip = false;
    public static boolean mIsReadCardBack = false;

    public static BaseApp getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the subclasses' onCreate reads it.
        appContext = this;
        // The server addresses come from the saved environment (UrlUtils).
        HttpApiManager.getInstance().init(this, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
    }

    /**
     * Starts what may run only once the user has accepted the privacy agreement.
     */
    public void initSDK() {
        CrashHandler.Companion.getInstance().install();
        boolean debug = !Boolean.parseBoolean(getString(R.string.isProduct));
        LogManager.LogHelper.init(debug, debug);
        registerReceiver(new NetworkStateReceive(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new InnerRecevier(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
