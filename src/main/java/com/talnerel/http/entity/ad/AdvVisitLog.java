/*
 * Records one visit of an advert as three strings: the advert plan id, the logged-in user's code
 * and a type. Each is read and written only through its accessors.
 */
package com.talnerel.http.entity.ad;

import java.io.Serializable;

/**
 * A visit of an advert.
 */
public class AdvVisitLog implements Serializable {
    private String advPlanId;
    private String loginUserCode;
    /**
     * type is a free string; nothing here limits it to a fixed set of values.
     */
    private String type;

    public String getAdvPlanId() {
        return advPlanId;
    }

    public void setAdvPlanId(String advPlanId) {
        this.advPlanId = advPlanId;
    }

    public String getLoginUserCode() {
        return loginUserCode;
    }

    public void setLoginUserCode(String loginUserCode) {
        this.loginUserCode = loginUserCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
