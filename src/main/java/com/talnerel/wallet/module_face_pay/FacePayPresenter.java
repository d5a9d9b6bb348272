/*
 * Declares what the face-pay screen must offer: starting a payment and checking its status,
 * requesting a verify code and binding a card, reacting to loaded customer info and bind cards,
 * and showing tips, messages and loading state. The two default methods send the loading calls to
 * methods the implementation already supplies.
 */
package com.talnerel.wallet.module_face_pay;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;

import java.util.List;

public interface FacePayPresenter extends BaseView<FacePayView> {
    void startFacePay();

    void showPayType(int payType);

    void requestVerifyCode(String phoneNo);

    void bindFaceCard(String verityCode, FaceBindCardBean bindCard);

    void onCustomerInfoLoaded(BaseCustomerInfoBean baseCustomerInfoBean);

    void onBindCardsLoaded(String loadTips, List<FaceBindCardBean> bindCards);

    void updateTipsVisibility(boolean isOpenFacePay,  boolean isRiskAuthRes, boolean isAgreeProtocol, String isRiskAuthResMsg);

    String getPhoneNo();

    void selectCard(int payResId);

    void setCardInfo(int bankResId, String accountType);

    void loadOrderNo(String orderNo);

    void submitPayment(String settleType, String amount);

    void checkFacePayStatus();

    void showMessage(String msg);

    void showToast(String msg);

    void hideLoading();

    /** Loading with a message: the screen's showToast shows it in the loading box. */
    default void showLoading(String msg) {
        showToast(msg);
    }

    /**
     * Dismissing loading is the same as hideLoading, so an implementation changes both by
     * overriding hideLoading.
     */
    default void dismissLoading() {
        hideLoading();
    }
}
