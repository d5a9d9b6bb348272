/*
 * Fetches coupons and categories from the server through ServerRequests using the stored user id
 * and login key. It unwraps the HttpClientBean envelope and parses its mobileData with Gson. Each
 * call blocks on the network and turns every failure into a null return, so it must run off the
 * main thread, as CouponPresenterImpl does.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.util.WalletUtils;

import java.util.List;

public class CouponModelImpl implements CouponModel {
    private Context context;

    public CouponModelImpl(Context context) {
        this.context = context;
    }

    /**
     * 根据城市ID获取优惠券
     * @param cityCode
     * @return
     */
    @Override
    public List<CouponCustomerBean> queryCoupons(String cityCode) {
        try {
            // The request carries the user id, login key, merchant code and city code.
            String httpRpesult = ServerRequests.getCustomerWithLmRecommend(context, UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context),UserInfoUtils.getMerchantCode(context),
                    cityCode);
            if(httpRpesult == null){
                return null;
            }
            HttpClientBean httpClientBean = WalletUtils.getGson().fromJson(httpRpesult, HttpClientBean.class);

            // "00" marks success. Any other code, or a missing one, yields null.
            if("00".equals(httpClientBean.getCode())){//执行成功
                String mobileData = httpClientBean.getMobileData();
                if(mobileData == null || "".equals(mobileData)){
                    return null;
                }
                //将mobileData转换成List<CouponCustomerBean>
                List<CouponCustomerBean> customers = new Gson().fromJson(mobileData, new TypeToken<List<CouponCustomerBean>>() {}.getType());

                // An empty list is also returned as null, so callers cannot tell no coupons from a
                // failed request.
                if (customers != null && customers.size() > 0) {
                    return customers;
                }else{
                    return null;
                }
            }else{//执行失败
                return null;
            }
        } catch (Exception e) {
            LogUtils.verbose("CouponModelImpl","获取优惠券异常：" + Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public LmNoBean queryLmList() {
        try {
            String httpRpesult = ServerRequests.getCustomerLm(context, UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context));

            if(httpRpesult == null){
                return null;
            }
            HttpClientBean httpClientBean = WalletUtils.getGson().fromJson(httpRpesult, HttpClientBean.class);
            if("00".equals(httpClientBean.getCode())){//执行成功
                String mobileData = httpClientBean.getMobileData();
                //将mobileData转换成LmNoBean
                LmNoBean lmNoBean = WalletUtils.getGson().fromJson(mobileData, LmNoBean.class);

                return lmNoBean;

            }else{//执行失败
                return null;
            }
        } catch (Exception e) {
            LogUtils.verbose("CouponModelImpl","获取类目异常：" + Log.getStackTraceString(e));
            return null;
        }
    }
}
