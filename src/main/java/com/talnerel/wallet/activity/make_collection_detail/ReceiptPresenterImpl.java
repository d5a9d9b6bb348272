/*
 * Sits between the receipt view and the interactor and keeps the first fetched receipt in memory.
 * fetchReceipt answers synchronously from that cache when it is set; otherwise it shows loading
 * and delegates to the interactor. start and attachView must both run before a fetch that has to
 * reach the network, and destroy drops both references.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import com.talnerel.base.BaseView;
import com.talnerel.http.callback.BaseCallbackObserver;

public class ReceiptPresenterImpl implements ReceiptPresenter {
    private ReceiptInteractor interactor;
    private ReceiptView view;

    // Receipt content cached after the first successful fetch
    private String cachedReceipt = null;

    @Override
    public void setReceiptContent(String s) {
        cachedReceipt = s;
    }

    @Override
    public void destroy() {
        this.interactor = null;
        this.view = null;
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (ReceiptView) view;
    }

    @Override
    public void fetchReceipt(String orderNo, BaseCallbackObserver<String> observable) {
        // A cached value is delivered at once on the caller's thread, without showing loading or
        // sending a request.
        if (cachedReceipt != null) {
            observable.onNext(cachedReceipt);
            return;
        }

        // Needs attachView and start first, since this uses both view and interactor, which stay
        // null until then and again after destroy.
        view.showLoading("正在获取小票信息");
        interactor.fetchReceipt(orderNo, observable);
    }

    @Override
    public void start() {
        this.interactor = new ReceiptInteractorImpl();
    }
}
