/*
 * Contract for the layer that requests receipt text for an order number and delivers the outcome
 * through the given observer.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import com.talnerel.base.BaseModel;
import com.talnerel.http.callback.BaseCallbackObserver;

public interface ReceiptInteractor extends BaseModel {
    void fetchReceipt(String orderNo, BaseCallbackObserver<String> observable);
}
