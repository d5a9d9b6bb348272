/*
 * Reads and writes the local database row for the current merchant, keyed by the merchant code
 * that UserInfoUtils returns for the application context. Every method queries that row again
 * through the DAO. A getter returns one field, with a fallback when the row or field is missing,
 * and a setter changes one field and then updates the row. Only initCustomerData and
 * setCustomerCode insert a row when none exists. The query's unique() expects at most one row for
 * the merchant code.
 */
package com.talnerel.wallet.util;

import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.db.CustomerData;
import com.talnerel.wallet.db.CustomerDataDao;

/**
 * 商户数据本地数据库操作
 */
public class CustomerInfoRepository {
    /**
     * The DAO comes from the session held by the App instance, reached by casting the application
     * context. Building this class therefore needs that application class to be running.
     */
    private CustomerDataDao customerDao = ((App) BaseApp.getAppContext().getApplicationContext()).getDaoSession().getCustomerDataDao();

    //得到商户名称
    public String getCustomerName() {
        // The getters return an empty string, never null, when either the row or the field is
        // missing, so callers can display the result directly.
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null && datas.getCustomerName() != null) {
            return datas.getCustomerName();
        }
        return "";
    }
    public String getCustomerAddress() {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null && datas.getCustomerAddress() != null) {
            return datas.getCustomerAddress();
        }
        return "";
    }
    public String getCustomerEmail() {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null && datas.getCustomerEmail() != null) {
            return datas.getCustomerEmail();
        }
        return "";
    }

    //得到商户平台号
    public String getCustomerCode() {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        // Unlike the other getters, this one also treats an empty code as missing, and its
        // fallback is the literal NEVER_USE rather than an empty string.
        if (datas != null && !TextUtils.isEmpty(datas.getCustomerCode())) {
            return datas.getCustomerCode();
        }
        return "NEVER_USE";
    }

    //得到商户手机号
    public String getCustomerPhone() {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null && datas.getCustomerPhone() != null) {
            return datas.getCustomerPhone();
        }
        return "";
    }

    //初始化商户信息数据
    public void initCustomerData() {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        // The row is inserted only when absent, so calling this again leaves an existing row's
        // flags as they are. A new row starts with the guide not shown and voice, sound and push
        // enabled.
        if (datas == null) {
            CustomerData data = new CustomerData();
            data.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
            data.setGuideShown(false);
            data.setVoiceEnabled(true);
            data.setSoundEnabled(true);
            data.setPushEnabled(true);
            customerDao.insert(data);
        }
    }

    //设置商户名
    public void setCustomerName(String customername) {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        // The name, email, address and phone setters do nothing when no row exists. initCustomerData or
        // setCustomerCode must have created it first.
        if (datas != null) {
            datas.setCustomerName(customername);
            customerDao.update(datas);
        }
    }
    //设置商户邮箱
    public void setCustomerEmail(String email) {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null) {
            datas.setCustomerEmail(email);
            customerDao.update(datas);
        }
    }
    //设置商户地址
    public void setCustomerAddress(String address) {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null) {
            datas.setCustomerAddress(address);
            customerDao.update(datas);
        }
    }

    //设置商户平台号
    public void setCustomerCode(String code) {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        // This is an insert-or-update. A missing row is created holding only the merchant number
        // and the code, without the flag values that initCustomerData sets.
        if (datas == null) {
            CustomerData data = new CustomerData();
            data.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
            data.setCustomerCode(code);
            customerDao.insert(data);
        } else {
            datas.setCustomerCode(code);
            customerDao.update(datas);
        }
    }

    //设置商户手机号
    public void setCustomerPhone(String customerphone) {
        CustomerData datas = customerDao.queryBuilder().where(CustomerDataDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()))).build().unique();
        if (datas != null) {
            datas.setCustomerPhone(customerphone);
            customerDao.update(datas);
        }
    }
}
