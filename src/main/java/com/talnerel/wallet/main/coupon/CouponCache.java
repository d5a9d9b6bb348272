/*
 * Process-wide static holders shared by the coupon screens. The lists start empty rather than
 * null, and AllKindsActivity replaces lmNoList after each successful category fetch.
 */
package com.talnerel.wallet.main.coupon;

import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.wallet.bean.LmNoBean;

import java.util.ArrayList;
import java.util.List;

public class CouponCache {

    public static List<LmNoBean.LmListBean> lmNoList= new ArrayList<>();

    public static List<CityListBean> cityList = new ArrayList<>();

    public static List<CouponCustomerBean> collectedCoupons = new ArrayList<>();

    public static String requestedFlagKey = "isRequested";

    public static String cachedUsername;

    public static String cachedCustomerNo;
}
