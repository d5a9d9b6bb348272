package com.talnerel.wallet.module_face_pay.bindcard;

import com.talnerel.base.BaseView;

/**
 * Callbacks the presenter uses to report a sent SMS or a bound card.
 */
public interface BindCardView extends BaseView<BindCardPresenter> {
    void onSmsSent();

    void onBindSuccess();
}
