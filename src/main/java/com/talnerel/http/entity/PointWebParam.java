/*
 * Points page request parameters; the four-argument constructor fills username, loginKey,
 * customerNo and flag in one call.
 */
package com.talnerel.http.entity;

/**
 * covsenHandle: the points page address.
 */
public class PointWebParam extends BaseParam {
    /**
     * flag has no default here, so it is null unless passed in or set.
     */
    public String flag;

    public PointWebParam() {
    }

    public PointWebParam(String username, String loginKey, String customerNo, String flag) {
        this.username = username;
        this.loginKey = loginKey;
        this.customerNo = customerNo;
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
