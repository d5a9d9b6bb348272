package com.talnerel.wallet.module_face_pay;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;

import java.util.List;

/**
 * Screen-side operations for face pay: cards, messages, phone number, status and dismissing
 * dialogs.
 */
public interface FacePayView extends BasePresenter2 {

    /** Pays the amount with the chosen face-pay card (after a location fix). */
    void facePay(String amount, FaceBindCardBean bindCard);

    /** Loads the settlement types (T1/T0/D0) the screen offers. */
    void showEmptyCardList();

    void setIdCardNo(String idCardNo);

    List<FaceBindCardBean> getBindCards();

    void showPhoneNo(String phoneNo);

    void showStatus(int pennding);

    void dismissDialog();
}
