/*
 * Runs the face-pay network calls: reading T0/T1 account info, checking whether face pay is open
 * for a phone number, paying, listing face-bound cards and uploading a face image. Each request
 * carries session values read from UserInfoUtils through the application context: login key and
 * user id, plus a merchant code or key. Results come back through the given callback. For
 * payByFace and getFaceBindCards, failures are split into CodeException and plain messages; the
 * other calls report text only. Of these calls, only checkFacePayOpen calls
 * LoadingUtils.dismissLoading itself.
 */
package com.talnerel.wallet.module_face_pay;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BaseModel;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodParam;
import com.talnerel.http.entity.face_pay.CheckIsOpenFacePayParam;
import com.talnerel.http.entity.face_pay.CheckOpenFacePayResult;
import com.talnerel.http.entity.face_pay.DetectFaceParam;
import com.talnerel.http.entity.face_pay.FacePayParam;
import com.talnerel.http.entity.face_pay.GetFaceBindCardListResult;
import com.talnerel.http.entity.face_pay.GetFaceCardListParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_swipecard.callback.AccountTypeCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FacePayModel implements BaseModel {
    public FacePayModel() {
        FacePayModel.class.toString();
    }

    /**
     * 获取t1、t0账户信息
     */
    public void queryT0T1Info(String serviceNo, AccountTypeCallback callback) {
        // The request names its server method as getT0T1Info and carries the user id, login key
        // and merchant code.
        CustomerArrayMethodParam customerArrayMethodParam = new CustomerArrayMethodParam(UserInfoUtils.getUserId(BaseApp.getAppContext()),
                UserInfoUtils.getLoginKey(BaseApp.getAppContext()),
                UserInfoUtils.getMerchantCode(BaseApp.getAppContext()),
                "getT0T1Info");
        HttpApiManager.getInstance().getT0T1Info(customerArrayMethodParam, new BaseCallbackObserver<CustomerArrayMethodBean>(BaseApp.getAppContext()) {
            @Override
            public void onNext(CustomerArrayMethodBean responseBean) {
                callback.onSuccess(responseBean);
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first, so the base observer's own error handling happens
                // before the callback is told.
                super.onError(e);
                // An empty or null exception message is replaced by the get_array_method_fail
                // string.
                callback.onError(TextUtils.isEmpty(e.getMessage()) ? BaseApp.getAppContext().getString(R.string.get_array_method_fail) : e.getMessage());
            }
        });
    }

    /**
     * Asks the server whether face pay is open for phoneNo. The body is built by toRequestBody
     * under the facePayHandle method name. The call is sent on the IO scheduler and answered on
     * the main thread, so the callback may update views.
     */
    public void checkFacePayOpen(String phoneNo, FacePayCallback callback) {
        CheckIsOpenFacePayParam param = new CheckIsOpenFacePayParam();
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setPhoneNo(phoneNo);

        HttpApiManager.getInstance()
                .getApiService()
                .checkIsOpenFacePay(param.toRequestBody("facePayHandle", Boolean.TRUE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<Object>>(BaseApp.getAppContext()) {

                    @Override
                    public void onNext(ResponseBean<Object> responseBean) {
                        // The loading dialog is closed before any branch, so it goes away whether
                        // the check passes or fails.
                        LoadingUtils.dismissLoading();
                        if (responseBean != null) {
                            // Only code "00" counts as success. Any other code reports the
                            // server's message, or 检测失败 when that message is empty.
                            if (!"00".equals(responseBean.getCode())) {
                                callback.onError(!TextUtils.isEmpty(responseBean.getMsg()) ?
                                        responseBean.getMsg() : "检测失败");
                            } else {
                                // mobileData is turned into a string and then parsed again into
                                // CheckOpenFacePayResult.
                                CheckOpenFacePayResult result = new Gson()
                                        .fromJson(responseBean.getMobileData().toString(), CheckOpenFacePayResult.class);
                                if (result != null) {
                                    // Face pay not open while the risk flag is set counts as a
                                    // rejection. isOpenFacePay "N" with isRiskAuthRes "Y" gives an
                                    // error carrying the risk message or a default text.
                                    // isOpenFacePay "Y" reaches onSuccess whatever the risk flag
                                    // is.
                                    if ("N".equals(result.getIsOpenFacePay()) && "Y".equals(result.getIsRiskAuthRes())) {
                                        callback.onError(TextUtils.isEmpty(result.getIsRiskAuthResMsg()) ? "操作过于频繁 请稍后再试" : result.getIsRiskAuthResMsg());
                                        return;
                                    }
                                    callback.onSuccess(result);
                                } else {
                                    callback.onError("检测失败");
                                }
                            }
                        } else {
                            callback.onError("检测失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        callback.onError(e.getMessage());
                    }
                });
    }

    /**
     * Pays factPayMoney on behalf of the payer identified by faceCustomerNo. The caller's values
     * fill the order, settlement and location fields, and disNotice is sent as the sign number.
     * The merchant identity comes from the stored session.
     */
    public void payByFace(String faceCustomerNo, String settleType, String payOrderNo, String orderDate, String factPayMoney, String disNotice, String cityCode, String latitude, String longitude, FacePayCallback callback) {
        FacePayParam faceParam = new FacePayParam();
        faceParam.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        faceParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        faceParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        faceParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        faceParam.setPayerCusNo(faceCustomerNo);
        faceParam.setSettleType(settleType);
        faceParam.setOrderNo(payOrderNo);
        faceParam.setOrderTime(orderDate);
        faceParam.setPayAmount(factPayMoney);
        faceParam.setSignNo(disNotice);
        faceParam.setCityCode(cityCode);
        faceParam.setLatitude(latitude);
        faceParam.setLongitude(longitude);
        HttpApiManager.getInstance().facePay(faceParam, new BaseCallbackObserver<String>(BaseApp.getAppContext()) {
            @Override
            public void onNext(String o) {
                callback.onSuccess(o);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // A CodeException is passed whole, so the caller can act on the server's code. Any
                // other failure is reduced to its message.
                if (t instanceof CodeException) {
                    callback.onCodeException((CodeException) t);
                } else {
                    callback.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Lists the cards bound to face-pay customer cusNo, passing payFace through unchanged.
     * Failures are split the same way as in payByFace.
     */
    public void getFaceBindCards(String cusNo, String mobile, String payFace, FacePayCallback callback) {
        GetFaceCardListParam faceParam = new GetFaceCardListParam();
        faceParam.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        faceParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        faceParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        faceParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        faceParam.setPayerCusNo(cusNo);
        faceParam.setPayFace(payFace);
        faceParam.setSettleType(mobile);

        HttpApiManager.getInstance().getFaceBindCardList(faceParam, new BaseCallbackObserver<GetFaceBindCardListResult>(BaseApp.getAppContext()) {

            @Override
            public void onNext(GetFaceBindCardListResult o) {
                callback.onSuccess(o);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (t instanceof CodeException) {
                    callback.onCodeException((CodeException) t);
                } else {
                    callback.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Uploads a base64 face image for customer cusNo. The token argument is sent in the
     * phone-number field.
     */
    public void detectFace(String cusNo, String token, String base64, FacePayCallback callback) {
        DetectFaceParam detectFaceParam = new DetectFaceParam();
        detectFaceParam.setPhoneNo(token);
        detectFaceParam.setImageData(base64);
        detectFaceParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        detectFaceParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        detectFaceParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        detectFaceParam.setFacePayCustomerNo(cusNo);
        detectFaceParam.setNoEncryptKey("photo");

        HttpApiManager.getInstance().detectFace(detectFaceParam, new BaseCallbackObserver<String>(BaseApp.getAppContext()) {
            @Override
            public void onNext(String s) {
                // The server's reply is ignored, and success is always reported as the string "Y".
                callback.onSuccess("Y");
            }

            @Override
            public void onError(Throwable e) {
                // Errors reach the callback as text only. The base observer's onError is not
                // called, and there is no CodeException branch.
                callback.onError(e.getMessage());
            }
        });
    }
}
