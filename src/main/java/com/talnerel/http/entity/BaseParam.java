package com.talnerel.http.entity;

import com.talnerel.base.util.UserInfoUtils;

/**
 * Base of the request parameters that HttpApiManager encodes. Its public fields travel as
 * name=value pairs (buildSignedParams) or as JSON (toSignedJson). Every request carries the
 * session: username, loginKey and customerNo start from the saved login and callers may set them.
 */
public class BaseParam {
    public String username = UserInfoUtils.getUserId();
    public String loginKey = UserInfoUtils.getLoginKey();
    public String customerNo = UserInfoUtils.getMerchantCode();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
