/*
 * Callbacks the presenter drives: a loading-indicator toggle, the collected coupons to display,
 * and a notice that loading failed.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.CouponCustomerBean;

import java.util.List;

public interface CouponCollectView extends BaseView<CouponCollectPresenter> {

    void showCoupons(List<CouponCustomerBean> collectedCoupons);

    void showLoading(boolean visible);

    void onLoadFailed();
}
