/*
 * Turns the bind-card screen's input into two network requests: sendSms builds an SMS request from
 * the stored user credentials plus the card data, and bindCard sends the same data plus the SMS
 * code. The order number and time returned by a successful sendSms are kept in fields and copied
 * into the later bindCard request, so the two calls are expected in that order. Both requests show
 * a loading message on the view, hide it on either outcome, and report errors as toasts carrying
 * the exception's message.
 */
package com.talnerel.wallet.module_face_pay.bindcard;

import android.content.Context;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.face_pay.FaceBindCardParam;
import com.talnerel.http.entity.face_pay.FaceBindCardSmsResult;
import com.talnerel.http.entity.face_pay.SendFaceBindCardSmsParam;

import io.reactivex.disposables.Disposable;

/**
 * 填充银行卡 -- 绑定逻辑
 **/

public class BindCardPresenterImpl extends BasePresenterImpl implements BindCardPresenter {
    /**
     * Set only by a successful SMS request and read by bindCard; they stay null until one
     * succeeds, and each later successful SMS request replaces them.
     */
    private String orderNo, orderTime;
    private Context context;
    BindCardView view;

    /**
     * The context is taken from the view once here and reused for every credentials lookup in both
     * requests.
     */
    public BindCardPresenterImpl(BindCardView view) {
        this.view = view;
        this.context = view.getContext();
    }


    @Override
    public void sendSms(String bindCusNo, String mobileNumber, String cardNumber, String cvn, String validDate) {
        view.showLoading("发送中");

        SendFaceBindCardSmsParam sendFaceBindCardSmsParam = new SendFaceBindCardSmsParam();
        sendFaceBindCardSmsParam.setUsername(UserInfoUtils.getUserId(context));
        sendFaceBindCardSmsParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        sendFaceBindCardSmsParam.setMerKey(UserInfoUtils.getMerKey(context));
        sendFaceBindCardSmsParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));

        sendFaceBindCardSmsParam.setBindCusNo(bindCusNo);
        sendFaceBindCardSmsParam.setPhoneNo(mobileNumber);
        sendFaceBindCardSmsParam.setCardNo(cardNumber);
        sendFaceBindCardSmsParam.setCvn2(cvn);
        sendFaceBindCardSmsParam.setValidDate(validDate);

        HttpApiManager.getInstance().sendFaceBindSms(sendFaceBindCardSmsParam, new BaseCallbackObserver<FaceBindCardSmsResult>(view.getContext()) {
            @Override
            public void onNext(FaceBindCardSmsResult faceBindCardSmsResult) {
                view.dismissLoading();
                view.onSmsSent();
                // The view is told the SMS went out before the order data is stored; both steps
                // happen in the same success callback.
                orderNo = faceBindCardSmsResult.getOrderNo();
                orderTime = faceBindCardSmsResult.getOrderTime();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissLoading();
                view.showToast(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription with the base presenter's disposables.
                BindCardPresenterImpl.this.addDisposable(d);
            }
        });
    }

    @Override
    public void bindCard(String bindCusNo, String mobileNumber, String cardNumber, String cvn, String validDate, String code) {
        view.showLoading("绑卡请求中");

        FaceBindCardParam faceBindCardParam = new FaceBindCardParam();
        faceBindCardParam.setUsername(UserInfoUtils.getUserId(context));
        faceBindCardParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        faceBindCardParam.setMerKey(UserInfoUtils.getMerKey(context));
        faceBindCardParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));

        faceBindCardParam.setBindCusNo(bindCusNo);
        // Order data from the last successful sendSms; null if no SMS request has succeeded yet.
        faceBindCardParam.setOrderNo(orderNo);
        faceBindCardParam.setOrderTime(orderTime);
        faceBindCardParam.setPhoneNo(mobileNumber);
        faceBindCardParam.setCardNo(cardNumber);
        faceBindCardParam.setCvn2(cvn);
        faceBindCardParam.setValidDate(validDate);
        faceBindCardParam.setSmsCode(code);

        // The response body is not used; any successful emission counts as a bound card, and the
        // view's onBindSuccess then closes the screen.
        HttpApiManager.getInstance().bindFaceCard(faceBindCardParam, new BaseCallbackObserver<String>(view.getContext()) {
            @Override
            public void onNext(String o) {
                view.dismissLoading();
                view.showToast("绑卡成功");
                view.onBindSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissLoading();
                view.showToast(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                BindCardPresenterImpl.this.addDisposable(d);
            }
        });

    }
}
