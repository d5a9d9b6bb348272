/*
 * Callbacks for a cash-out screen, through which CashPresenter pushes back customer info, orders,
 * loading state, errors and payment results. CashPresenterImpl calls these from main-thread
 * callbacks.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.base.BaseView2;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.cashout.CashOutOrder1;

import java.util.List;

public interface CashInfoView extends BaseView2<CashPresenter> {

    void showLoading(int second);
    void showCustomerInfo(BaseCustomerInfoBean customerInfoBean);
    void showInfoError();
    void showOrders(List<CashOutOrder1> orders);
    void showError(String message);
    void showMessage(String message);
    void hideLoading();
    void showPaymentSuccess();

}
