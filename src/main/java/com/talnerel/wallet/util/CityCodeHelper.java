package com.talnerel.wallet.util;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;

/**
 * The city code the app uses in its requests: the one saved in the settings (default 440305).
 */
public class CityCodeHelper {

    public String getCityCode() {
        return UserInfoUtils.getCityCode(BaseApp.getAppContext());
    }
}
