/*
 * Callbacks the presenter makes through the main executor with category and coupon results.
 * stopRefreshing comes before each coupon result.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.bean.LmNoBean;

import java.util.List;

public interface CouponView {
    void stopRefreshing();
    void onLmFailed();
    void onLmLoaded(List<LmNoBean.LmListBean> content);
    void onCouponsLoaded(List<CouponCustomerBean> content);
    void onCouponsFailed();
}
