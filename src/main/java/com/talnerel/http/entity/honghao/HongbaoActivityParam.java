/*
 * Holds the request for a business's red packet activity, as a BaseParam subclass.
 */
package com.talnerel.http.entity.honghao;

import com.talnerel.http.entity.BaseParam;

/**
 * cashCouponHandle: the red packet activity of a business.
 */
public class HongbaoActivityParam extends BaseParam {
    public String businessType;
    /**
     * The field initializer runs in both constructors, so flag is getHongbaoActivity whichever
     * constructor builds the object.
     */
    public String flag = "getHongbaoActivity";

    public HongbaoActivityParam() {
    }

    public HongbaoActivityParam(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
