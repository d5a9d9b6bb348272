/*
 * Asks the server whether face payment is turned on for the logged-in user and reports the result
 * through a three-way callback. getInstance creates one shared instance lazily and replaces its
 * stored context on every call. checkOpenFacePay shows a loading dialog, posts the user's keys and
 * IDs, and handles the reply on the main thread. The reply is checked in a fixed order: enabled
 * first, then a risk block, then the need for an ID comparison. Failure codes, empty replies and
 * network errors produce toasts instead.
 */
package com.talnerel.wallet.module_face_pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.face_pay.CheckIsOpenFacePayParam;
import com.talnerel.http.entity.face_pay.CheckOpenFacePayResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FacePayChecker{
    private static FacePayChecker instance;
    Context context;
    public FacePayChecker(Context context) {
        this.context = context;
    }

    /**
     * The most recently passed context is kept and used for the loading dialog and toasts.
     */
    public static FacePayChecker getInstance(Context context){
        if(instance == null) {
            instance = new FacePayChecker(context);
        }
        // Overwritten even when the instance already exists, so a check still pending from an
        // earlier caller shows its toasts on this newer context.
        instance.context = context;
        return instance;
    }

    public void checkOpenFacePay(CheckCallback callback) {
        // Dismissed in both onNext and onError, so every reply or failure closes it.
        LoadingUtils.showLoading(context, null,0,30);
        CheckIsOpenFacePayParam param = new CheckIsOpenFacePayParam();
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setPhoneNo(UserInfoUtils.getUserId(context));
        param.setCustomerNo(UserInfoUtils.getCustomerNo());
        HttpApiManager.getInstance().getApiService().checkIsOpenFacePay(
                param.toRequestBody("facePayHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<Object>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean<Object> value) {
                        LoadingUtils.dismissLoading();
                        if(value != null) {
                            // Only code "00" carries a result; any other code toasts the server
                            // message, or a default when the message is empty, and no callback
                            // runs.
                            if ("00".equals(value.getCode())) {
                                // mobileData is turned back into JSON text with toString and
                                // parsed again as CheckOpenFacePayResult.
                                CheckOpenFacePayResult result = new Gson().fromJson(value.getMobileData().toString(), CheckOpenFacePayResult.class);
                                if (result != null) {
                                    if(!TextUtils.isEmpty(result.getIsOpenFacePay()) && "Y".equals(result.getIsOpenFacePay())) {
                                        if(callback != null) {
                                            callback.onOpened();
                                        }
                                        return;
                                    }
                                    // Checked only when face pay is not open; a risk flag of "Y"
                                    // passes the server's message, or a fixed default when it is
                                    // empty, to onRiskBlocked.
                                    if(!TextUtils.isEmpty(result.getIsRiskAuthRes()) && "Y".equals(result.getIsRiskAuthRes())) {
                                        if (callback != null) {
                                            callback.onRiskBlocked(TextUtils.isEmpty(result.getIsRiskAuthResMsg()) ?  "操作过于频繁 请稍后再试" : result.getIsRiskAuthResMsg());
                                        }

                                        return;
                                    }
                                    // Reached when neither flag is "Y", e.g. isOpenFacePay "N" and
                                    // isRiskAuthRes empty.
                                    MessageUtils.showToast(context, "暂未开通此功能,请先人证对比");
                                    if (callback != null) {
                                        callback.onVerifyRequired();
                                    }
                                    return;
                                }
                            } else {
                                MessageUtils.showToast(context, TextUtils.isEmpty(value.getMsg()) ? "检测失败" : value.getMsg());
                                return;
                            }
                        }
                        // Reached when the reply is null or a "00" reply parses to a null result.
                        MessageUtils.showToast(context, "检测异常");

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(context, "网络异常,请稍后再试");
                    }
                });
    }


    /**
     * One method runs when a "00" reply parses to a non-null result; every other outcome calls
     * none of them.
     */
    public interface CheckCallback<T> {
        void onOpened();
        void onVerifyRequired();
        void onRiskBlocked(String message);
    }
}
