/*
 * Lets the presenter show a loading message and hide it again around the receipt request.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import com.talnerel.base.BaseView;

public interface ReceiptView extends BaseView<ReceiptPresenter> {
    void showLoading(String msg);

    void hideLoading();
}
