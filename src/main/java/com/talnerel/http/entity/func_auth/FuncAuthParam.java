/*
 * Builds the config request. The two-argument constructor fills the username and loginKey fields,
 * which it inherits from BaseParam.
 */
package com.talnerel.http.entity.func_auth;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/config/getConfig.
 */
public class FuncAuthParam extends BaseParam {

    public FuncAuthParam() {
    }

    public FuncAuthParam(String username, String loginKey) {
        this.username = username;
        this.loginKey = loginKey;
    }
}
