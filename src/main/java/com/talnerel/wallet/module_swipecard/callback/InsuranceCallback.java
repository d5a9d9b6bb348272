/*
 * Delivers an InsuranceBean on success or a message string on failure.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.http.entity.insurance.InsuranceBean;

public interface InsuranceCallback {
    void onSuccess(InsuranceBean insuranceBean);

    void onFailure(String msg);
}
