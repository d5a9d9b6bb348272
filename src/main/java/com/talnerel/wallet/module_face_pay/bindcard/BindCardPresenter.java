/*
 * Presenter contract for the bind-card screen: request an SMS code for a card, then bind that card
 * using the code.
 */
package com.talnerel.wallet.module_face_pay.bindcard;

import com.talnerel.base.BasePresenter2;

public interface BindCardPresenter extends BasePresenter2 {
    void sendSms(String bindCusNo, String mobileNumber, String cardNumber, String cvn, String validDate);

    void bindCard(String bindCusNo, String mobileNumber, String cardNumber, String cvn, String validDate, String code);
}
