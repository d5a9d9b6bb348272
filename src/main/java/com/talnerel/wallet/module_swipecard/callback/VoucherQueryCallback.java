/*
 * Returns the found vouchers as an ArrayList of VoucherBean, or signals a failure that carries no
 * detail.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.wallet.bean.VoucherBean;

import java.util.ArrayList;

public interface VoucherQueryCallback {
    /**
     * 查询到优惠券回调
     */
    void onSuccess(ArrayList<VoucherBean> arrayList);

    /**
     * 查询失败回调
     */
    void onFailure();
}
