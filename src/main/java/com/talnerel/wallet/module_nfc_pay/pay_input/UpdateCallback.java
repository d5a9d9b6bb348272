/*
 * Returns update arguments as an UpdateArgsBean, or signals a failure with no details.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import com.talnerel.wallet.bean.UpdateArgsBean;

public interface UpdateCallback {
    void onUpdateArgs(UpdateArgsBean updateArgsBean);

    void onUpdateFailed();
}
