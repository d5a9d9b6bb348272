package com.talnerel.wallet.module_nfc_pay.read_card;

import com.talnerel.base.BaseView;
import com.talnerel.base.core.iso8583.ExtendPayBean;

public interface NfcReadCardView extends BaseView<NfcReadCardPresenter> {
    void navigateToElecSign(ExtendPayBean extendPayBean, String cardNo);
    void showPinDialog(String cardNo);
}
