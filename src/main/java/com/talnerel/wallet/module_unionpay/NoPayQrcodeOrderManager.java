/*
 * Lazily creates one shared holder for the DAO of NoPayQrcodeOrderInfo rows and passes inserts,
 * updates, deletes and a full load straight through to it. The DAO comes from the application's
 * DAO session when the holder is built, so all callers share it.
 */
package com.talnerel.wallet.module_unionpay;

import android.content.Context;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.db.NoPayQrcodeOrderInfo;
import com.talnerel.wallet.db.NoPayQrcodeOrderInfoDao;

import java.util.List;

public class NoPayQrcodeOrderManager {

    static NoPayQrcodeOrderManager instance;

    /**
     * Only the context passed on the first call is stored; later calls get the existing instance
     * whatever context they pass.
     */
    public static NoPayQrcodeOrderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoPayQrcodeOrderManager.class) {
                if (instance == null) {
                    instance = new NoPayQrcodeOrderManager(context);
                }
            }
        }
        return instance;
    }

    private Context context;
    private NoPayQrcodeOrderInfoDao dao;

    public NoPayQrcodeOrderManager(Context context) {
        this.context = context;
        initDao();
    }

    private void initDao() {
        // Looks up the DAO through the App application object instead of the stored context, so
        // the application must be an App instance.
        dao = ((App) BaseApp.getAppContext().getApplicationContext()).getDaoSession().getNoPayQrcodeOrderInfoDao();
    }

    public void delete(NoPayQrcodeOrderInfo orderInfo) {
        dao.delete(orderInfo);
    }

    public List<NoPayQrcodeOrderInfo> queryAll() {
        // Loads every row, with no filter or ordering applied.
        return dao.queryBuilder().list();
    }

    public void insert(NoPayQrcodeOrderInfo orderInfo) {
        dao.insert(orderInfo);
    }


    public void update(NoPayQrcodeOrderInfo orderInfo) {
        dao.update(orderInfo);
    }
}
