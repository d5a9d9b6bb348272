/*
 * Narrower order-list view. CashPresenterImpl only drives its loading indicator and hands it the
 * full, unfiltered order list.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.base.BaseView2;
import com.talnerel.http.entity.cashout.CashOutOrder1;

import java.util.List;

public interface CashOrderView extends BaseView2<CashPresenter> {

    void showLoading(int second);

    void showOrders(List<CashOutOrder1> orders);

    void hideLoading();
}
