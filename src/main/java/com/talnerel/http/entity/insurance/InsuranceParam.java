/*
 * Request parameters that extend BaseParam with one flag field, preset to "queryInsurance" and
 * replaceable through the setter.
 */
package com.talnerel.http.entity.insurance;

import com.talnerel.http.entity.BaseParam;

/**
 * insuranceHandle: the insurance on offer.
 */
public class InsuranceParam extends BaseParam {
    public String flag = "queryInsurance";

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
