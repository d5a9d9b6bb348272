/*
 * View shared by both record presenters. The legacy one fills it via showLegacyRecords, the new
 * one via showRecords, and both use the common loading and error callbacks.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.base.BaseView2;
import com.talnerel.http.entity.cashout.CashOutRecordBean;
import com.talnerel.http.entity.cashout.CashRecordBean;

import java.util.List;

public interface CashRecordView extends BaseView2<CashRecordQuery> {

    void showError(String message);

    void hideLoading();

    void showLoading(int second);

    void showLegacyRecords(List<CashOutRecordBean> records);
    void showRecords(List<CashRecordBean> checkAccountList);
}
