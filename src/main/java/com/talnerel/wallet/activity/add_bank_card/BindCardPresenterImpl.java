/*
 * Builds bind-card requests that carry the logged-in user's id, login key and merchant code from
 * UserInfoUtils, serializes them with toRequestBody("bankCardHandle", true), and reports results
 * to the attached BindCardView. sendBindSms and sendBindSmsWithCard send the same SMS request: one
 * builds it from a BindCardReq, the other from a CardBean with separate mobile, name and type.
 * bindCard then submits the binding. Each request runs on the io scheduler, answers on the main
 * thread, and registers its Disposable so destroy cancels any still pending. The view must also be
 * a Context, since it is cast to one for toasts, user data and the bind observer.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.bindcard.HtmlContent;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardMsgReq;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardReq;
import com.talnerel.wallet.bean.CardBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BindCardPresenterImpl extends BasePresenterImpl implements BindCardPresenter {

    /**
     * Cast to Context in several places below, so only a view that is also a Context, such as an
     * activity, works here.
     */
    BindCardView view;

    /**
     * Creating the presenter is enough to wire it, because the constructor hands itself to the
     * view through attachPresenter.
     */
    public BindCardPresenterImpl(BindCardView view) {
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void sendBindSms(Context context,BindCardReq req) {
        // The loading dialog is posted rather than shown directly; both onNext and onError below
        // dismiss it.
        AsyncExecutor.post(
                () -> LoadingUtils.showLoading(context, "正在提交", 0, 60)
        );
        // The "sendBindSms" flag given to the constructor selects the operation; the three
        // credential fields are read fresh from UserInfoUtils on each call.
        BindCardMsgReq bindCardMsgReq = new BindCardMsgReq("sendBindSms");
        bindCardMsgReq.setUsername(UserInfoUtils.getUserId(context));
        bindCardMsgReq.setLoginKey(UserInfoUtils.getLoginKey(context));
        bindCardMsgReq.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        bindCardMsgReq.setBankName(req.getBankName());
        bindCardMsgReq.setCardType(req.getCardType());
        bindCardMsgReq.setPhoneNo(req.getPhoneNo());
        bindCardMsgReq.setCardNo(req.getCardNo());
        bindCardMsgReq.setCardholderName(req.getCardholderName());
        bindCardMsgReq.setIdentityNo(req.getIdentityNo());
        bindCardMsgReq.setBankCode(req.getBankCode());
        // CVN2 and validity are copied only when non-empty, so for a request without them these
        // fields keep BindCardMsgReq's defaults.
        if (!TextUtils.isEmpty(req.getCvn2())) {
            bindCardMsgReq.setCvn2(req.getCvn2());
        }
        if (!TextUtils.isEmpty(req.getValidDate())) {
            bindCardMsgReq.setValidDate(req.getValidDate());
        }

        // The request runs on the io scheduler, and the callbacks run on the main thread so they
        // can update the view directly.
        HttpApiManager.getInstance()
                .getApiService()
                .sendBindSms(bindCardMsgReq.toRequestBody("bankCardHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(context) {
                    @Override
                    public void onNext(ResponseBean bean) {
                        LoadingUtils.dismissLoading();
                        // Code "00" means the SMS was sent. "03" carries an HTML page in
                        // mobileData. Any other code is a failure whose message is both toasted
                        // and passed to the view.
                        if (bean != null && "00".equals(bean.getCode())) {
                            view.onSmsSent();
                        } else if("03".equals(bean.getCode())){
                            // mobileData is turned into a string and parsed with Gson as
                            // HtmlContent; only its HTML string reaches the view.
                            HtmlContent content = new Gson().fromJson(bean.getMobileData().toString(), HtmlContent.class);
                            view.showHtmlPage(content.getHtmlContent());
                        }else {
                            MessageUtils.showToast((Context) view, bean.getMsg());
                            view.onSmsFailed(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        // Transport errors are only toasted here; onSmsFailed is not called,
                        // unlike in sendBindSmsWithCard.
                        MessageUtils.showToast((Context) view, e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that destroy can cancel the request if the view goes away
                        // first.
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void destroy() {
        clearDisposables();
    }

    @Override
    public void bindCard(BindCardReq req) {
        req.setFlag("toBindCard");
        req.setUsername(UserInfoUtils.getUserId((Context) view));
        req.setLoginKey(UserInfoUtils.getLoginKey((Context) view));
        req.setCustomerNo(UserInfoUtils.getMerchantCode((Context) view));
        HttpApiManager.getInstance()
                .getApiService()
                .bindCard(req.toRequestBody("bankCardHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>((Context) view) {
                    @Override
                    public void onNext(ResponseBean o) {
                        LoadingUtils.dismissLoading();
                        // Only code "00" counts as bound; every other code, "03" included, is
                        // reported as a failure using the server message.
                        if (o != null && "00".equals(o.getCode())) {
                            view.onBindSuccess();
                        } else {
                            view.onBindFailed(o.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        // Errors are reported through the same onBindFailed path, carrying the
                        // exception's message.
                        view.onBindFailed(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void sendBindSmsWithCard(Context context, String mobile, CardBean card, String accName, String cardType) {

        BindCardMsgReq bindCardMsgReq = new BindCardMsgReq("sendBindSms");
        bindCardMsgReq.setUsername(UserInfoUtils.getUserId(context));
        bindCardMsgReq.setLoginKey(UserInfoUtils.getLoginKey(context));
        bindCardMsgReq.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        bindCardMsgReq.setBankName(card.getBankName());
        bindCardMsgReq.setCardType(cardType);
        bindCardMsgReq.setPhoneNo(mobile);
        bindCardMsgReq.setCardNo(card.getCreditCard());
        bindCardMsgReq.setCardholderName(card.getUserName());
        bindCardMsgReq.setIdentityNo(accName);
        bindCardMsgReq.setBankCode(card.getBankCode());
        if (!TextUtils.isEmpty(card.getCvn2())) {
            bindCardMsgReq.setCvn2(card.getCvn2());
        }
        if (!TextUtils.isEmpty(card.getValidity())) {
            bindCardMsgReq.setValidDate(card.getValidity());
        }

        HttpApiManager.getInstance()
                .getApiService()
                .sendBindSms(bindCardMsgReq.toRequestBody("bankCardHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(context) {
                    @Override
                    public void onNext(ResponseBean bean) {
                        LoadingUtils.dismissLoading();
                        if (bean != null && "00".equals(bean.getCode())) {
                            view.onSmsSent();
                        } else if("03".equals(bean.getCode())){
                            HtmlContent content = new Gson().fromJson(bean.getMobileData().toString(), HtmlContent.class);
                            view.showHtmlPage(content.getHtmlContent());
                        }else {
                            view.onSmsFailed(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        // An error with a null or empty message is dropped silently, so the view
                        // is not told about it.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            view.onSmsFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });

    }


}
