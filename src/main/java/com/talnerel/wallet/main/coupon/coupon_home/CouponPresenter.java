/*
 * Lets the view request coupons for a city and the category list.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

public interface CouponPresenter {
    void loadCoupons(String cityId);

    //获取类目
    void loadLmList();
}
