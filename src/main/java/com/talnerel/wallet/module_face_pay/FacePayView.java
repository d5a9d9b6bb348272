package com.talnerel.wallet.module_face_pay;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;

import java.util.List;

/**
 * Screen-side operations for face pay: cards, messages, phone number, status and dismissing
 * dialogs.
 */
public interface FacePayView extends BasePresenter2 {

    void showBindCard(String tips, FaceBindCardBean bindCard);

    void showEmptyCardList();

    void showMessage(String message);

    List<FaceBindCardBean> getBindCards();

    void showPhoneNo(String phoneNo);

    void showStatus(int pennding);

    void dismissDialog();
}
