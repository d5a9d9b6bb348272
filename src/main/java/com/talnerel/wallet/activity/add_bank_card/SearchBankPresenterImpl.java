/*
 * Searches supported banks whose names match the given text and hands the list to SearchBankView.
 * Each call builds a "findBankByLikeName" request with the user's credentials, maps the response
 * through ResponseMapper, and registers the subscription so destroy can cancel it.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Context;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.wallet.activity.add_bank_card.protocol.SearchBankReq;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchBankPresenterImpl extends BasePresenterImpl implements SearchBankPresenter {

    SearchBankView view;

    public SearchBankPresenterImpl(SearchBankView view) {
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void destroy() {
        clearDisposables();
    }

    @Override
    public void searchBank(Context context, String newText) {
        SearchBankReq req = new SearchBankReq("findBankByLikeName");
        req.setUsername(UserInfoUtils.getUserId(context));
        req.setLoginKey(UserInfoUtils.getLoginKey(context));
        req.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // The raw query text, empty included, goes into bankName as the match pattern.
        req.setBankName(newText);

        HttpApiManager.getInstance()
                .getApiService()
                .findBankByLikeName(req.toRequestBody("bankCardHandle", true))
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<SupportBankBean>>(context) {
                    private Disposable disposable;

                    @Override
                    public void onNext(List<SupportBankBean> result) {
                        // Each result replaces the adapter's list, so when searches overlap, the
                        // last response to arrive wins.
                        view.showSupportBanks(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No loading dialog is shown for searches; the dismiss here only closes
                        // one left open elsewhere.
                        LoadingUtils.dismissLoading();
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // kept on the observer and tracked by the presenter
                        this.disposable = d;
                        addDisposable(d);
                    }
                });
    }

}
