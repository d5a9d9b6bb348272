package com.talnerel.wallet.activity.bank_card_list;

/**
 * Quick-pay card actions of BankCardView.
 */
public interface BankCardPresenter {

    void unbindCard(String bindNo);
}
