/*
 * Holds the answer to whether face pay is open for the merchant. Every field, flags included, is a
 * String, so callers compare text rather than read booleans, and any field the answer omits stays
 * null.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;

/**
 * Whether face pay is open for the merchant.
 */
public class CheckOpenFacePayResult implements Serializable {
    private String isOpenFacePay;
    private String facePayCustomerNo;
    /**
     * hasIdCard and isRiskAuthRes are text flags with no parsing here; isRiskAuthResMsg carries
     * its message as separate text.
     */
    private String hasIdCard;
    private String isRiskAuthRes;
    private String isRiskAuthResMsg;

    public String getIsOpenFacePay() {
        return isOpenFacePay;
    }

    public void setIsOpenFacePay(String isOpenFacePay) {
        this.isOpenFacePay = isOpenFacePay;
    }

    public String getFacePayCustomerNo() {
        return facePayCustomerNo;
    }

    public void setFacePayCustomerNo(String facePayCustomerNo) {
        this.facePayCustomerNo = facePayCustomerNo;
    }

    public String getHasIdCard() {
        return hasIdCard;
    }

    public void setHasIdCard(String hasIdCard) {
        this.hasIdCard = hasIdCard;
    }

    public String getIsRiskAuthRes() {
        return isRiskAuthRes;
    }

    public void setIsRiskAuthRes(String isRiskAuthRes) {
        this.isRiskAuthRes = isRiskAuthRes;
    }

    public String getIsRiskAuthResMsg() {
        return isRiskAuthResMsg;
    }

    public void setIsRiskAuthResMsg(String isRiskAuthResMsg) {
        this.isRiskAuthResMsg = isRiskAuthResMsg;
    }
}
