/*
 * Delivers a SwipeCardPreData result on success or an error message string.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.http.entity.SwipeCardPreData;

public interface SwipeCardPreDataCallback {
    void onSuccess(SwipeCardPreData preData);

    void onError(String errorMsg);
}
