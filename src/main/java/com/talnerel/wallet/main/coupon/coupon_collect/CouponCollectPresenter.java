/*
 * Presenter contract for the collected-coupons screen: on top of BasePresenter2 it adds one call
 * that loads the collected coupons for a context.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import android.content.Context;

import com.talnerel.base.BasePresenter2;

public interface CouponCollectPresenter extends BasePresenter2 {

    void loadCollectedCoupons(Context cxt);
}
