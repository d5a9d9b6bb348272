/*
 * Groups two nested objects, referenced by fully qualified names instead of imports, with two
 * String fields, all through plain accessors that neither copy nor check their values.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * The channel data and the red packet activity a card payment starts with.
 */
public class SwipeCardPreData implements Serializable {
    /**
     * Serializable only reaches through to the nested objects if CustomerArrayMethodBean and
     * HongbaoActivityInfo are serializable too; otherwise Java serialization of this object fails
     * with NotSerializableException while they are non-null.
     */
    private com.talnerel.http.entity.array_method.CustomerArrayMethodBean customerArrayMethodBean;
    private com.talnerel.http.entity.honghao.HongbaoActivityInfo hongbaoActivityInfo;
    /**
     * isOpenNFC and virPosSn repeat the same-named String fields of CustomerStatusBean.
     */
    private String isOpenNFC;
    private String virPosSn;

    public com.talnerel.http.entity.array_method.CustomerArrayMethodBean getCustomerArrayMethodBean() {
        return customerArrayMethodBean;
    }

    public void setCustomerArrayMethodBean(com.talnerel.http.entity.array_method.CustomerArrayMethodBean customerArrayMethodBean) {
        this.customerArrayMethodBean = customerArrayMethodBean;
    }

    public com.talnerel.http.entity.honghao.HongbaoActivityInfo getHongbaoActivityInfo() {
        return hongbaoActivityInfo;
    }

    public void setHongbaoActivityInfo(com.talnerel.http.entity.honghao.HongbaoActivityInfo hongbaoActivityInfo) {
        this.hongbaoActivityInfo = hongbaoActivityInfo;
    }

    public String getIsOpenNFC() {
        return isOpenNFC;
    }

    public void setIsOpenNFC(String isOpenNFC) {
        this.isOpenNFC = isOpenNFC;
    }

    public String getVirPosSn() {
        return virPosSn;
    }

    public void setVirPosSn(String virPosSn) {
        this.virPosSn = virPosSn;
    }
}
