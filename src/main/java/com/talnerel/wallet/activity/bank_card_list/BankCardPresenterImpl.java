/*
 * Presenter for unbinding a quick-pay card. The constructor hands itself to the view through
 * setPresenter. unbindCard posts a bankCardHandle request with flag unbindCard and the card's
 * bindNo, and shows loading until the reply. Success calls view.onUnbindSuccess; failure shows the
 * error message as a toast.
 */
package com.talnerel.wallet.activity.bank_card_list;

import android.content.Context;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Unbinds a quick-pay card (bankCardHandle, flag unbindCard) and tells the view; registers itself
 * with the view on construction.
 */
public class BankCardPresenterImpl implements BankCardPresenter {
    private final Context context;
    private final BankCardView view;

    public BankCardPresenterImpl(Context context, BankCardView view) {
        this.context = context;
        this.view = view;
        // Registering in the constructor means the view can call unbindCard as soon as this object
        // exists.
        view.setPresenter(this);
    }

    @Override
    public void unbindCard(String bindNo) {
        UnBindReq req = new UnBindReq("unbindCard");
        req.setBindNo(bindNo);
        LoadingUtils.showLoading(context, "请稍候...", 0, 15);
        // The request runs on an io thread and its callbacks run on the main thread, where the
        // loading dialog and the view are touched.
        HttpApiManager.getInstance().getApiService().submitRawObject(req.toRequestBody("bankCardHandle", true))
                .map(new ResponseMapper<Object>(true))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<Object>(context) {
                    @Override
                    public void onNext(Object result) {
                        LoadingUtils.dismissLoading();
                        view.onUnbindSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(context, e.getMessage());
                    }
                });
    }
}
