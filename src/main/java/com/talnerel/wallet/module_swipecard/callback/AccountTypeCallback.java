/*
 * Lets a caller receive either a CustomerArrayMethodBean result or an error message string.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;

public interface AccountTypeCallback {
    void onSuccess(CustomerArrayMethodBean customerArrayMethodBean);

    void onError(String error);
}
