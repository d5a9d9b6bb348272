/*
 * Actions the settings screen asks its presenter for: logout and insurance status.
 */
package com.talnerel.wallet.activity.setting;

import com.talnerel.base.BasePresenter;

public interface SettingPresenter extends BasePresenter {

    void logout();

    void loadInsuranceStatus();
}
