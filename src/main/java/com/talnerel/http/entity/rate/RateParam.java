/*
 * Adds one public type string to BaseParam, with no preset value, so it stays null until set.
 */
package com.talnerel.http.entity.rate;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/allFeeQuery.
 */
public class RateParam extends BaseParam {
    public String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
