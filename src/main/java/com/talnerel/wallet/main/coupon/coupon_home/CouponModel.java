/*
 * Declares the blocking queries for a city's coupons and for the category list.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.bean.LmNoBean;

import java.util.List;

public interface CouponModel {
    List<CouponCustomerBean> queryCoupons(String cityCode);
    LmNoBean queryLmList();
}
