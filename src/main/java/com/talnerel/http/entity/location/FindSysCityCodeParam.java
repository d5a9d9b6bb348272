/*
 * Request parameters that add an adCode to BaseParam, with a public flag preset to
 * "findSysCityCode"; neither constructor touches the flag, so it keeps that value until changed.
 */
package com.talnerel.http.entity.location;

import com.talnerel.http.entity.BaseParam;

/**
 * refreshInfoHandle: the city code of an area code.
 */
public class FindSysCityCodeParam extends BaseParam {
    public String adCode;
    public String flag = "findSysCityCode";

    public FindSysCityCodeParam() {
    }

    /**
     * Fills the inherited username, loginKey and customerNo fields and the adCode in one step; the
     * no-argument constructor leaves adCode null until set.
     */
    public FindSysCityCodeParam(String username, String loginKey, String customerNo, String adCode) {
        this.username = username;
        this.loginKey = loginKey;
        this.customerNo = customerNo;
        this.adCode = adCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
