/*
 * Delivers a MyQuotaBean on success or an error string otherwise.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.http.entity.quota.MyQuotaBean;

public interface QuotaCallback {
    void onSuccess(MyQuotaBean myQuotaBean);
    void onFailure(String error);
}
