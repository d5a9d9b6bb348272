/*
 * Callbacks the bind-card presenter uses to report SMS sending, an HTML page reply, and binding
 * results.
 */
package com.talnerel.wallet.activity.add_bank_card;

import com.talnerel.base.BaseView2;

public interface BindCardView extends BaseView2<BindCardPresenter> {

    void onBindSuccess();

    void onBindFailed(String message);

    void showHtmlPage(String input);

    void onSmsFailed(String msg);

    void onSmsSent();
}
