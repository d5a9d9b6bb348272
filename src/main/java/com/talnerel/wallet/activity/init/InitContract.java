/*
 * Launch-screen presenter contract, adding the version check InitActivity calls after its
 * animation.
 */
package com.talnerel.wallet.activity.init;

import com.talnerel.base.BasePresenter;

public interface InitContract extends BasePresenter {
    /**
     * 检查版本
     */
    void checkVersion();
}
