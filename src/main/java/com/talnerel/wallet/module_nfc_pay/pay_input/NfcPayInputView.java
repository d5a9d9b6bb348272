/*
 * Lists what the pay-input screen offers its presenter. The activity implements the abstract
 * methods, and the default methods give the presenter other names that forward to them. The last
 * four abstract methods are the ones the activity re-posts to its UI thread.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;

public interface NfcPayInputView extends BaseView<NfcPayInputPresenter> {

    void hideQuota(String customerNo);

    void onLocationResult(String latitude, String longitude, String cityCode,
                          String adCode, String address);

    void showErrorMessage(String errorMessage);

    void onReadyToReadCard();

    void onRetryPay();

    void showBindVirDeviceDialog();

    /**
     * These parameter names differ from the activity's (magneticNo, icNo, certNo); the third value
     * becomes the amount cap.
     */
    void showCardInfo(String deposAmountStr, String creditAmountStr, String certAmountStr);

    void showRetryDialog();

    void onAccountMethodLoaded(CustomerArrayMethodBean arrayMethod);

    void showInitErrorDialog(String message);

    void dismissBindDialog();

    void showCouponUnavailable();

    /**
     * The first flag enables card settlement ("D0") and the second enables deposit ("T0").
     */
    void updatePayTypeView(boolean hasDeduct,boolean hasCash);

    Context getViewContext();

    void showAuthTip(String message);

    void showToast(String s);

    void hideLoading();

    /**
     * The presenter's calls, some of them from a background thread: the ones that touch views
     * are routed through the activity's UI thread.
     */
    default Context getContext() {
        return getViewContext();
    }

    default void showLoading(String message) {
        showAuthTip(message);
    }

    default void showMessage(String message) {
        showToast(message);
    }

    default void onVirtualDeviceCreated() {
        dismissBindDialog();
    }

    default void showArrivalModes(boolean hasDeduct, boolean hasCash) {
        updatePayTypeView(hasDeduct, hasCash);
    }

    default void showCustomerArrayMethod(CustomerArrayMethodBean arrayMethod) {
        onAccountMethodLoaded(arrayMethod);
    }

    default void showPreDataError(String message) {
        showInitErrorDialog(message);
    }

    default void showCardAmounts(String magneticNo, String icNo, String certNo) {
        showCardInfo(magneticNo, icNo, certNo);
    }

    /**
     * A failed location lookup shows the retry dialog, and its retry pays without coupons.
     */
    default void onLocationFailed() {
        showRetryDialog();
    }

    /**
     * Activation-code entry is handled by the bind-device dialog.
     */
    default void showActivationCodeInput() {
        showBindVirDeviceDialog();
    }

    default void showQuotaError(String message) {
        showErrorMessage(message);
    }

    void showErrorDialog(String message);

    void onSignInSuccess();

    void onCashCouponLoaded();

    void onCashCouponFailed();


}
