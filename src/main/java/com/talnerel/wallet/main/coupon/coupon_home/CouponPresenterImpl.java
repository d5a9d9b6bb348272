/*
 * Runs each model query on the background executor and posts its result to the main executor,
 * which calls the matching CouponView callback. loadCoupons goes through fetchCoupons to
 * notifyCouponsLoaded or notifyCouponsFailed. loadLmList goes through fetchLmList to
 * notifyLmLoaded or notifyLmFailed.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import android.content.Context;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.bean.LmNoBean;

import java.util.List;

public class CouponPresenterImpl implements CouponPresenter{
    private Context context;
    //建立相关联
    private CouponView view;
    private CouponModel model;

    public CouponPresenterImpl(Context context, CouponView view) {
        // Only the application context is kept and shared with the model.
        this.context = context.getApplicationContext();
        this.view = view;
        this.model = new CouponModelImpl(this.context);
    }

    /*获取服务端优惠券*/
    private void fetchCoupons(String cityId) {
        List<CouponCustomerBean> content = model.queryCoupons(cityId);
        // A null result stands for every model failure, including an empty list.
        if (content == null) {
            ThreadManager.getInstance().getMainExecutor().execute(() -> notifyCouponsFailed());
        }else {
            ThreadManager.getInstance().getMainExecutor().execute(() -> notifyCouponsLoaded(content));
        }
    }

    /*获取类目*/
    private void fetchLmList(){
        LmNoBean lmNo = model.queryLmList();
        if (lmNo == null) {
            ThreadManager.getInstance().getMainExecutor().execute(() -> notifyLmFailed());
        } else {
            ThreadManager.getInstance().getMainExecutor().execute(() -> notifyLmLoaded(lmNo));
        }
    }

    /*通知加载类目失败*/
    private void notifyLmFailed() {
        view.onLmFailed();
    }

    /*通知类目加载成功*/
    private void notifyLmLoaded(LmNoBean lmNo) {
        // Only the inner list of LmNoBean reaches the view.
        view.onLmLoaded(lmNo.getLmList());
    }

    /*获取优惠券失败*/
    private void notifyCouponsFailed() {
        view.stopRefreshing();
        view.onCouponsFailed();
    }

    /*获取优惠券成功*/
    private void notifyCouponsLoaded(List<CouponCustomerBean> content) {
        view.stopRefreshing();
        view.onCouponsLoaded(content);
    }

    @Override
    public void loadCoupons(String cityId) {
        // The refresh indicator is stopped when the request finishes, before onCouponsLoaded or
        // onCouponsFailed.
        ThreadManager.getInstance().getBackgroundExecutor().submit(() -> fetchCoupons(cityId));
    }

    @Override
    public void loadLmList() {
        // Each call submits a new query. Overlapping calls are not merged, and each posts its own
        // result.
        ThreadManager.getInstance().getBackgroundExecutor().submit(() -> fetchLmList());
    }
}
