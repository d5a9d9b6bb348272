/*
 * Fetches quick-pay data for the logged-in user, reading user id, login key and merchant code from
 * UserInfoUtils through the stored context. Insurance is queried asynchronously through
 * HttpApiManager with an observer. Account types come from a call that returns the raw response
 * string, so that method does its work on the calling thread. Both report through callbacks,
 * except that server codes ErrorCodeUtil treats as special go to ErrorCodeUtil.handleSpecialCode
 * and no callback fires.
 */
package com.talnerel.wallet.quickpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnerel.base.ResultCallback;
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
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
import com.talnerel.wallet.util.WalletUtils;

public class QuickPayModelImpl implements QuickPayModel {
    /**
     * Used both for the user credentials and for string resources; the presenter passes its own
     * context here.
     */
    private Context context;
    private final String logTag = QuickPayModelImpl.class.getName();

    public QuickPayModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void queryInsurance(final InsuranceCallback callback) {
        InsuranceParam param = new InsuranceParam();
        param.setUsername(UserInfoUtils.getUserId(this.context));
        param.setLoginKey(UserInfoUtils.getLoginKey(this.context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(this.context));
        HttpApiManager.getInstance().queryInsurance(param, new BaseCallbackObserver<InsuranceBean>(this.context) {
            @Override
            public void onNext(InsuranceBean insuranceBean) {
                callback.onSuccess(insuranceBean);
            }

            @Override
            public void onError(Throwable t) {
                LogUtils.verbose(QuickPayModelImpl.this.logTag, "获取保险信息失败：" + Log.getStackTraceString(t));
                // Special error codes are handled globally and stop here. Every other error,
                // including throwables that are not a CodeException, reaches onFailure with the
                // throwable's message.
                if (t instanceof CodeException) {
                    CodeException e = (CodeException) t;
                    if (ErrorCodeUtil.isSpecialCode(e.getCode())) {
                        ErrorCodeUtil.handleSpecialCode(QuickPayModelImpl.this.context, e.getCode());
                        return;
                    }
                }
                callback.onFailure(t.getMessage());
            }
        });
    }

    @Override
    public void queryAccountTypes(String bindNo, ResultCallback callback) {
        try {
            String result = ServerRequests.getT0T1Info(this.context, UrlUtils.getBaseUrl(this.context), UserInfoUtils.getUserId(this.context), UserInfoUtils.getLoginKey(this.context), bindNo);
            HttpClientBean clientBean = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);
            // Only code "00" counts as success. mobileData is itself a JSON string, so it is
            // parsed a second time into CustomerArrayMethodBean.
            if ("00".equals(clientBean.getCode())) {
                String respData = clientBean.getMobileData();
                callback.onSuccess(WalletUtils.gsonInstance().fromJson(respData, CustomerArrayMethodBean.class));
            } else if (ErrorCodeUtil.isSpecialCode(clientBean.getCode().trim())) {
                ErrorCodeUtil.handleSpecialCode(this.context, clientBean.getCode().trim());
            } else {
                String errMsg = clientBean.getMsg();
                // A null or empty server message is replaced with a resource string, so the user
                // always gets some text.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = this.context.getString(R.string.wallet_text);
                }
                callback.onFailure(errMsg);
            }
        } catch (Exception e) {
            LogUtils.verbose(this.logTag, "获取到账方式异常：" + Log.getStackTraceString(e));
            callback.onFailure(this.context.getString(R.string.network_request_exception));
        }
    }
}
