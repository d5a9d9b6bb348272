/*
 * Sends an image taken after liveness detection to the server and tells LivenessView the outcome,
 * in one of two flows. uploadIdCardImage posts the image with idFaceAuth and passes the next page
 * from the answer to onNavigate. uploadFaceImage posts it through detectFace, together with the
 * phone number and the merchant code and key stored for the user, and calls onCompareSuccess. Both
 * show loading first, hide it when an answer or error arrives while the view is still set, and
 * hand their subscriptions to the base presenter. After destroy the view field is null, so any
 * answer that arrives later is dropped.
 */
package com.talnerel.wallet.module_face_pay.liveness;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.auth.IdAuthFaceParam;
import com.talnerel.http.entity.auth.IdAuthResult;
import com.talnerel.http.entity.face_pay.DetectFaceParam;

import io.reactivex.disposables.Disposable;

/**
 * 活体检测后的上传：证件人脸（商户认证，应答下一认证页面）或人证对比（开通刷脸付，成功后去绑卡）
 */
public class LivenessPresenterImpl extends BasePresenterImpl implements LivenessPresenter {
    /**
     * Not final because destroy sets it to null; every callback checks it before use.
     */
    private LivenessView view;
    private final Context context;

    public LivenessPresenterImpl(LivenessView view) {
        super(view);
        this.view = checkNotNull(view);
        this.context = BaseApp.getAppContext();
    }

    @Override
    public void uploadIdCardImage(byte[] idCardFrontStr) {
        view.showLoading();
        IdAuthFaceParam param = new IdAuthFaceParam();
        // The raw bytes are Base64-encoded here, so callers pass bytes, not encoded text.
        param.setImageData(Base64Util.encode(idCardFrontStr));
        HttpApiManager.getInstance().idFaceAuth(param, new BaseCallbackObserver<IdAuthResult>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(IdAuthResult result) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // A null result gives onNavigate a null page, so the view has to handle that case.
                view.onNavigate(result == null ? null : result.getNextPage());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // An exception without a message falls back to a fixed text, so the view still
                // gets something to show.
                view.showError(TextUtils.isEmpty(e.getMessage()) ? "认证失败" : e.getMessage());
            }
        });
    }

    @Override
    public void uploadFaceImage(String phoneNo, byte[] base64) {
        view.showLoading();
        DetectFaceParam param = new DetectFaceParam();
        param.setPhoneNo(phoneNo);
        param.setFacePayCustomerNo(UserInfoUtils.getMerchantCode(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setImageData(Base64Util.encode(base64));
        param.setNoEncryptKey("photo");
        HttpApiManager.getInstance().detectFace(param, new BaseCallbackObserver<String>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String s) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.onCompareSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.showError(TextUtils.isEmpty(e.getMessage()) ? "人证对比失败" : e.getMessage());
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing the view first makes any callback still in flight return early, before
        // clearDisposables runs.
        view = null;
        clearDisposables();
    }
}
