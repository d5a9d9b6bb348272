package com.talnerel.wallet.vip;

import com.talnerel.base.BasePresenter2;
import com.talnerel.base.BaseView;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.vip.ComBoBean;

import java.util.List;

/**
 * The VIP package screen as its presenter sees it.
 */
public interface VIPView extends BaseView<BasePresenter2> {

    void showPackages(List<ComBoBean> packageList);

    void showVipInfo(ComBoBean comboBean);

    void showVipRates(TotalRateBean totalRateBean);

    void showNonVipRates(TotalRateBean totalRateBean);

    /** The order is made: the card read for it may start. */
    void showCardPrompt(String cardNumber);

    void showErrorDialog(String e);

    void showTipToast(String message);

    void showMessage(String message);

    void hideLoading();
}
