package com.talnerel.wallet.application;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.db.DaoMaster;
import com.talnerel.wallet.db.DaoSession;

/**
 * The wallet's own layer of the Application (OApplication extends App extends BaseApp): the local
 * database session and the state that registration hands to login.
 */
public class App extends BaseApp {

    public static String fromPage;
    public static String registerPhone;
    public static String registerPassword;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        daoSession = DaoMaster.newDevSession(this, DaoMaster.DB_NAME);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
