/*
 * Screen side of the bind flow: it supplies the context, toggles loading around the request and
 * receives either success or the error message.
 */
package com.talnerel.wallet.module_face_pay.bindplatform;

import android.content.Context;

import com.talnerel.base.BaseView;

public interface BindPlatFormView extends BaseView<BindPlatFormPresenter> {
    Context getContext();

    void showLoading(String msg);

    void hideLoading();

    /**
     * 绑定成功
     */
    void onBindSuccess();
    /**
     * 绑定失败
     */
    void onBindError(String msg);
}
