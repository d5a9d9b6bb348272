package com.talnerel.wallet.collectMoney;

/**
 * Coupon data answered to CollectMoneyModel.getCouponData.
 */
public interface onGetCouponDataListener {
    void getSuccess(String resJsonStr);

    void getFail();
}
