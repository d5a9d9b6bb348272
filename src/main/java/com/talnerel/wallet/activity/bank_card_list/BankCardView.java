package com.talnerel.wallet.activity.bank_card_list;

import com.talnerel.http.entity.bindcard.BindCardInfo;

import java.util.List;

/**
 * View of the quick-pay card actions (UnBindBankCardDialog).
 */
public interface BankCardView {

    void setPresenter(BankCardPresenter presenter);

    void onBindCardsLoaded(List<BindCardInfo> cards);

    void onUnbindSuccess();
}
