/*
 * Contract the bind screen calls with the entered referral code; results come back through
 * BindPlatFormView.
 */
package com.talnerel.wallet.module_face_pay.bindplatform;

import com.talnerel.base.BasePresenter2;

public interface BindPlatFormPresenter extends BasePresenter2 {

    /**
     * 绑定推荐码
     * @param platformCode
     */
    void bindPlatForm(String platformCode);
}
