/*
 * Runs the two data requests behind UnionPayModel and turns each outcome into a callback call.
 * Insurance goes through the reactive HttpApiManager API, and its failures are sorted by the kind
 * of exception. The account-type query calls ServerRequests and gets the reply back as a string on
 * the calling thread; that string is parsed twice with the shared Gson instance. The presenter
 * calls the account-type query from a background executor.
 */
package com.talnerel.wallet.module_unionpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.insurance.InsuranceParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_swipecard.callback.AccountTypeCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
import com.talnerel.wallet.util.WalletUtils;

/**
 * Fetches insurance settings and the payout account types for the current user. The credentials
 * come from UserInfoUtils.
 */
public class UnionPayModelImpl implements UnionPayModel {

    /**
     * Used for the credentials, the base URL, the string resources and the observer passed to the
     * HTTP layer.
     */
    private Context context;

    public UnionPayModelImpl(Context context) {
        this.context = context;
    }


    @Override
    public void getInsuranceInfo(InsuranceCallback callback) {
        InsuranceParam insuranceParam = new InsuranceParam();
        insuranceParam.setUsername(UserInfoUtils.getUserId(context));
        insuranceParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        insuranceParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // Sends the insurance request with the user id, login key and merchant code; the callback
        // is called from the observer when the reply or the error arrives.
        HttpApiManager.getInstance().queryInsurance(insuranceParam, new BaseCallbackObserver<InsuranceBean>(context) {
            @Override
            public void onNext(InsuranceBean insuranceBean) {
                callback.onSuccess(insuranceBean);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.verbose("Union.model", "获取保险信息失败：" + Log.getStackTraceString(e));
                // A CodeException whose code ErrorCodeUtil recognises is handled by ErrorCodeUtil
                // with this context, and the callback is not called on that path.
                if (e instanceof CodeException) {
                    CodeException codeException = (CodeException) e;
                    if (ErrorCodeUtil.isHandledCode(codeException.getCode())) {
                        ErrorCodeUtil.handleCode(context, codeException.getCode());
                    } else {
                        callback.onFailure(e.getMessage());
                    }
                } else {
                    // Any other throwable reaches the callback as a fixed message, not as the
                    // exception's own text.
                    callback.onFailure("获取保险信息失败");
                }
            }
        });
    }

    @Override
    public void queryAccountType(String amount, AccountTypeCallback callback) {
        // The try covers the request, both parses and the success callback, so an exception thrown
        // inside callback.onSuccess also ends in callback.onError with the exception string.
        try {
            String responseStr =
                    ServerRequests.getT0T1Info(context, UrlUtils.getBaseUrl(context),
                            UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context), amount);
            // A null or empty reply counts as a failure before any parsing is tried.
            if (!TextUtils.isEmpty(responseStr)) {
                HttpClientBean rspBean = WalletUtils.gsonInstance().fromJson(responseStr, HttpClientBean.class);
                // The constant comes first, so a null code falls through to the error branch
                // without a NullPointerException; only code "00" is handled as success.
                if ("00".equals(rspBean.getCode())) {
                    // mobileData holds a second JSON document as a string, so it is parsed again
                    // into CustomerArrayMethodBean.
                    String mobileData = rspBean.getMobileData();
                    CustomerArrayMethodBean customerArrayMethodBean = WalletUtils.gsonInstance().fromJson(mobileData, CustomerArrayMethodBean.class);
                    callback.onSuccess(customerArrayMethodBean);
                } else {
                    // The server's message is passed on when it is present; otherwise the generic
                    // failure string resource is used.
                    String errMsg = rspBean.getMsg();
                    if (!TextUtils.isEmpty(errMsg)) {
                        callback.onError(errMsg);
                    } else {
                        callback.onError(context.getString(R.string.get_array_method_fail));
                    }
                }
            } else {
                callback.onError(context.getString(R.string.get_array_method_fail));
            }
        } catch (Exception e) {
            LogUtils.verbose("Union.model", "获取到账方式异常：" + Log.getStackTraceString(e));
            callback.onError(context.getString(R.string.get_array_method_exctption));
        }
    }
}
