/*
 * Sends the entered referral code, together with the stored user and merchant credentials, to the
 * bind endpoint and reports the outcome to BindPlatFormView. Loading is shown before the request
 * and hidden on both result paths. Each subscription is kept so that destroy can clear it.
 */
package com.talnerel.wallet.module_face_pay.bindplatform;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.face_pay.BindPlatFormParam;

import io.reactivex.disposables.Disposable;

/**
 * 绑定推荐码
 *
 *
 */

public class BindPlatFormPresenterImpl extends BasePresenterImpl implements BindPlatFormPresenter {
    private Context context;
    BindPlatFormView view;

    public BindPlatFormPresenterImpl(BindPlatFormView view) {
        this.view = view;
        // The context is taken once from the view and used for every credential lookup and for the
        // callback observer.
        context = view.getContext();
    }

    @Override
    public void destroy() {
        clearDisposables();
    }

    @Override
    public void bindPlatForm(final String partnerNo) {
        view.showLoading("正在绑定");
        LogUtils.debug("bindPlatForm", "bindPartnerNo==" + partnerNo);
        BindPlatFormParam param = new BindPlatFormParam();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // The code is sent Base64-encoded from its default-charset bytes; on success, the plain
        // code is what gets stored.
        param.setBindPartnerNo(Base64Util.encode(partnerNo.getBytes()));
        // For "collect:collect" the bus type is CUPQRC, and for the face and quick actions it is
        // QUICK; any other action leaves it unset.
        if (BaseApp.ACTION.equals("collect:collect")) {
            param.setBusType("CUPQRC");
        } else if (BaseApp.ACTION.equals("collect:face") || BaseApp.ACTION.equals("collect:quick")) {
            param.setBusType("QUICK");
        }
        HttpApiManager.getInstance().bindPlatForm(param, new BaseCallbackObserver<String>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String s) {
                view.hideLoading();
                UserInfoUtils.setPlatFormCode(context, partnerNo);
                view.onBindSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                // A null or empty error message falls back to a generic failure text.
                view.onBindError(TextUtils.isEmpty(e.getMessage()) ? "操作失败" : e.getMessage());
            }
        });
    }
}
