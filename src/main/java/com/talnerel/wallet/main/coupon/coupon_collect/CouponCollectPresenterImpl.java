/*
 * Loads the merchant's stored coupons into a CouponCollectView and checks them with a
 * CouponVerifier when there are any. attachView must run before loadCollectedCoupons, which
 * returns silently when no view is attached. start must run before loadCollectedCoupons too,
 * because it creates the verifier. With nothing stored, the view gets the empty list at once;
 * otherwise the verifier's answer replaces the stored list and the view is refilled from the
 * database.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.main.coupon.CouponStore;

import java.util.List;

/**
 * 优惠券领券
 */
public class CouponCollectPresenterImpl implements CouponCollectPresenter {

    private Context context;
    private CouponVerifier verifier;

    private CouponStore couponStore;


    private CouponCollectView view;

    public CouponCollectPresenterImpl(Context context) {
        this.context = context;
        couponStore = new CouponStore(context);
    }

    /**
     * presenter根据context，从dao中加载所有优惠券到view中，实现非空判断+刷新页面
     */
    @Override
    public void loadCollectedCoupons(Context cxt) {
        if (view == null) {
            return;
        }

        if (cxt == null) {
            return;
        }

        view.showLoading(true);

        //从数据库中加载优惠券
        List<CouponCustomerBean> collectedCoupons = couponStore.loadAllCoupons();
        // An empty store skips the verifier, whose verifyCoupons returns without any callback when
        // nothing is stored, so loading is switched off here directly.
        if (collectedCoupons == null || collectedCoupons.size() == 0) {
            view.showLoading(false);
            view.showCoupons(couponStore.loadAllCoupons());
        } else {
            //验证优惠券的回调
            verifier.verifyCoupons(new CouponVerifier.VerifyCallback() {
                @Override
                public void onVerified(List<CouponCustomerBean> collectedCoupons) {
                    // The store is updated first, and the view is then filled by re-reading the
                    // database, so the screen shows exactly what was saved.
                    couponStore.replaceAllCoupons(collectedCoupons);
                    if (view == null) {
                        return;
                    }
                    view.showLoading(false);
                    view.showCoupons(couponStore.loadAllCoupons());
                }

                @Override
                public void onVerifyFailed() {
                    if (view == null) {
                        return;
                    }
                    view.showLoading(false);
                    view.onLoadFailed();
                }
            });
        }
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (CouponCollectView) view;
    }

    @Override
    public void start() {
        verifier = new RemoteCouponVerifier(context);
    }

}
