/*
 * Loads vouchers for the coupon screen: loadVouchers submits the query to the ThreadManager
 * executor, SwipeCardModel runs it, and both outcomes are posted through AsyncExecutor to the
 * VoucherListView. A failure is delivered as null, so the listener cannot tell it apart from a
 * successful call that returned a null list.
 */
package com.talnerel.wallet.Voucher;

import android.content.Context;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.module_swipecard.callback.VoucherQueryCallback;
import com.talnerel.wallet.module_swipecard.SwipeCardModel;
import com.talnerel.wallet.module_swipecard.SwipeCardModelImpl;

import java.util.ArrayList;

/**
 * 优惠券加载实现
 */

public class VoucherLoaderImpl implements VoucherLoader {

    /**
     * Created in the constructor from the same context the loader receives.
     */
    private SwipeCardModel voucherService;
    Context context;
    VoucherListView listener;

    public VoucherLoaderImpl(VoucherListView listener,Context context) {

        this.listener = listener;
        this.context = context;
        voucherService = new SwipeCardModelImpl(context);
    }

    @Override
    public void loadVouchers(String amount, String arrivalMethod) {
        // Returns at once, and the query runs on the ThreadManager executor.
        ThreadManager.getInstance().getExecutor().submit(() -> queryVouchers(amount, arrivalMethod));
    }

    private void queryVouchers(String amount, String arrivalMethod) {

        voucherService.queryVouchers(amount, arrivalMethod, new VoucherQueryCallback() {
            @Override
            public void onSuccess(ArrayList<VoucherBean> vouchers) {
                if (vouchers != null) {
                    vouchers.size();
                }
                // Posted through AsyncExecutor, so the listener is not called on the thread that
                // ran the query callback.
                AsyncExecutor.post(() -> notifyVouchers(vouchers));
            }

            @Override
            public void onFailure() {
                // A failure is reported as null; CouponNewActivity treats null like an empty list
                // and keeps what it already shows.
                AsyncExecutor.post(() -> notifyVouchers(null));
            }

            private void notifyVouchers(ArrayList<VoucherBean> vouchers) {
                listener.onVouchersLoaded(vouchers);
            }
        });
    }
}
