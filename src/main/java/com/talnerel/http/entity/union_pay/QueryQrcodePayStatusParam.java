/*
 * Carries the fields of a QR payment-state query on top of BaseParam. flag starts as
 * "getQrTradeStatus" on every new instance, while the other five fields stay null until set. Each
 * field is public and also has accessors, and both paths reach the same value.
 */
package com.talnerel.http.entity.union_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * scanPayQrUrlHandle: the state of a QR payment.
 */
public class QueryQrcodePayStatusParam extends BaseParam {
    public String merKey;
    public String orderNo;
    public String platformCode;
    public String scanQRType;
    public String serviceType;
    /**
     * setFlag replaces this preset, so a reused instance keeps whatever flag was set last.
     */
    public String flag = "getQrTradeStatus";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getScanQRType() {
        return scanQRType;
    }

    public void setScanQRType(String scanQRType) {
        this.scanQRType = scanQRType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
