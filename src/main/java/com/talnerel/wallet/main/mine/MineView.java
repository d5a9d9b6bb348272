package com.talnerel.wallet.main.mine;

import android.content.Context;

import com.talnerel.base.BaseView;

public interface MineView extends BaseView<MinePresenter> {

    /**
     * 显示余额
     * @param balance 余额字符串
     */
    void showBalance(String balance);

    /**
     * Shows the merchant code from local user info.
     */
    void showCustomerId(String customerId);

    void showUsername(String username);

    /**
     * 显示商户类型字符串
     * @param customerType 商户类型
     */
    void showCustomerType(String customerType);

    /**
     * The hosting activity; the presenter opens the Mine screens from it.
     */
    Context getCurrentContext();
}
