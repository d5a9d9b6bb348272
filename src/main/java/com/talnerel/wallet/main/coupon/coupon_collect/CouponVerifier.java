/*
 * Checks the locally collected coupons and reports through VerifyCallback: onVerified receives the
 * resulting coupon list, and onVerifyFailed signals an error.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import com.talnerel.base.BaseModel;
import com.talnerel.http.entity.CouponCustomerBean;

import java.util.List;

public interface CouponVerifier extends BaseModel {

    /**
     * 检验优惠券
     */
    void verifyCoupons(VerifyCallback callback);

    interface VerifyCallback {

        void onVerified(List<CouponCustomerBean> collectedCoupons);

        /**
         * 出现异常时回调
         */
        void onVerifyFailed();
    }
}
