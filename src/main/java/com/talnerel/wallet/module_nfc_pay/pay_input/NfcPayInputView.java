package com.talnerel.wallet.module_nfc_pay.pay_input;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;

/**
 * Calls the presenter makes to drive the NFC input screen. In showCardInfo, the third value
 * becomes the upper amount limit.
 */
public interface NfcPayInputView extends BaseView<NfcPayInputPresenter> {

    void hideQuota(String customerNo);

    void onLocationResult(String latitude, String longitude, String cityCode,
                          String adCode, String address);

    void showErrorMessage(String errorMessage);

    void onReadyToReadCard();

    void onRetryPay();

    void showBindVirDeviceDialog();

    void showCardInfo(String deposAmountStr, String creditAmountStr, String certAmountStr);

    void showRetryDialog();

    void onAccountMethodLoaded(CustomerArrayMethodBean arrayMethod);

    void showInitErrorDialog(String message);

    void dismissBindDialog();

    void showCouponUnavailable();

    /**
     * The first flag selects D0 as the default and the second selects T0. With neither set, the
     * default is T1.
     */
    void updatePayTypeView(boolean hasDeduct,boolean hasCash);


}
