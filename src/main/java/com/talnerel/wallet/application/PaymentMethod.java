package com.talnerel.wallet.application;

import com.talnerel.wallet.R;

/**
 * The card a membership is paid with, as offered by the VIP payment-method dialog.
 */
public enum PaymentMethod {
    CREDIT_CARD(R.string.payment_method_credit_card),
    DEBIT_CARD(R.string.payment_method_debit_card);

    private final int labelRes;

    PaymentMethod(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
