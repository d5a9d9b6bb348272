/*
 * Contract for the card-binding presenter: it sends the verification SMS, either from a request or
 * from a card bean's fields, and then binds the card using a completed request.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Context;

import com.talnerel.base.BasePresenter2;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardReq;
import com.talnerel.wallet.bean.CardBean;

public interface BindCardPresenter extends BasePresenter2 {
    void sendBindSms(Context context ,BindCardReq req);

    void bindCard(BindCardReq req);

    void sendBindSmsWithCard(Context context, String mobile, CardBean card, String accName, String cardType);
}
