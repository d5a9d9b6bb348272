/*
 * Callbacks the bind-card presenter uses to reach the screen: a context for credentials, loading
 * and toast messages, and the SMS-sent and bind-success events.
 */
package com.talnerel.wallet.module_face_pay.bindcard;

import android.content.Context;

import com.talnerel.base.BaseView;

public interface BindCardView extends BaseView<BindCardPresenter> {
    Context getContext();

    default Context getViewContext() {
        return getContext();
    }

    void showLoading(String msg);

    void dismissLoading();

    void showToast(String msg);

    void onSmsSent();

    void onBindSuccess();
}
