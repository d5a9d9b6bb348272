/*
 * Requests a receipt by building a ReceiptParam from the order number plus the stored user id and
 * login key. It hands that param to the shared HTTP manager, which reports the result to the
 * caller's observer.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ReceiptParam;

public class ReceiptInteractorImpl implements ReceiptInteractor {
    @Override
    public void fetchReceipt(String orderNo, BaseCallbackObserver<String> observable) {
        ReceiptParam receiptParam = new ReceiptParam(orderNo);
        // The stored user id goes into the username field, and the login key is read from the same
        // app context, not the caller's.
        receiptParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        receiptParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        HttpApiManager.getInstance().refreshInfo(receiptParam, observable);
    }
}
