package com.talnerel.wallet.activity.make_collection_detail;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.callback.BaseCallbackObserver;

/**
 * Presenter for receipt fetching. setReceiptContent stores a fetched receipt for reuse.
 */
public interface ReceiptPresenter extends BasePresenter2 {
    void setReceiptContent(String s);

    void fetchReceipt(String orderNo, BaseCallbackObserver<String> observable);
}
