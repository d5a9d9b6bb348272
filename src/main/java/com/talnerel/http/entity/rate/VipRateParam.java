package com.talnerel.http.entity.rate;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/getVIPFee: the rates of the package named by pckCode.
 */
public class VipRateParam extends BaseParam {
    public String pckCode;

    public String getPckCode() {
        return pckCode;
    }

    public void setPckCode(String pckCode) {
        this.pckCode = pckCode;
    }
}
