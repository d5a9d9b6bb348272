/*
 * Data-access contract for quick pay: account types for a bound card, and insurance details.
 */
package com.talnerel.wallet.quickpay;

import com.talnerel.base.ResultCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;

public interface QuickPayModel {
    void queryAccountTypes(String bindNo, ResultCallback callback);

    void queryInsurance(InsuranceCallback callback);
}
