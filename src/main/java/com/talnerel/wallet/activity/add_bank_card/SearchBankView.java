/*
 * View side of the bank search: it receives either the matching banks or an error message.
 */
package com.talnerel.wallet.activity.add_bank_card;

import com.talnerel.base.BaseView2;
import com.talnerel.http.entity.face_pay.SupportBankBean;

import java.util.List;

public interface SearchBankView extends BaseView2<SearchBankPresenter> {
    void showError(String msg);

    void showSupportBanks(List<SupportBankBean> list);
}
