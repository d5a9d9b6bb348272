/*
 * Builds the balance request, with a flag preset to "getBalanceInfo".
 */
package com.talnerel.http.entity.balance;

import com.talnerel.http.entity.BaseParam;

/**
 * accountQuery: the account balance.
 */
public class BalanceParam extends BaseParam {
    public String flag = "getBalanceInfo";

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
