/*
 * Holds one voucher as nineteen strings with a getter and setter each, a selected flag for the
 * screen, and a nested TransList holding a completion time, an external id and a transaction type.
 * Values are kept as given with no parsing, so face values, conditions and dates stay text and any
 * field may be null.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A voucher of the merchant.
 */
public class VoucherBean implements Serializable {
    /**
     * id and couponNo are two separate identifiers; neither is derived from the other here.
     */
    private String id;
    private String couponNo;
    private String couponName;
    private String couponType;
    /**
     * Face value and condition value are text, so comparing an order amount with the condition
     * needs a parse by the caller.
     */
    private String couponFaceVal;
    private String conditionValue;
    private String useCondition;
    private String useDesc;
    /**
     * couponStatus and couponRcvStatus are separate status strings; setting one leaves the other
     * as it was.
     */
    private String couponStatus;
    private String couponRcvStatus;
    /**
     * Two date ranges are held side by side, the coupon range and the valid range. Nothing here
     * checks that a begin date comes before its end date or that one range lies inside the other.
     */
    private String couponBeginDate;
    private String couponEndDate;
    private String validBeginDate;
    private String validEndDate;
    /**
     * inDate and indateType are stored apart; this class does not interpret one by the other.
     */
    private String inDate;
    private String indateType;
    private String isUnionUse;
    /**
     * Issue serial and batch numbers are text, so leading zeros are kept.
     */
    private String issueSerialno;
    private String issueBatchNo;
    /**
     * Not part of the voucher data: a boolean that defaults to false, so a new voucher starts
     * unselected until setSelected(true) is called.
     */
    private boolean selected;
    /**
     * Null until setTransList is called, so readers of getTransList must allow for that.
     */
    private TransList transList;

    /**
     * Static and Serializable, so it holds no link to the outer voucher and serializes along with
     * it; it carries three strings, each with a getter and setter.
     */
    public static class TransList implements Serializable {
        private String completeTime;
        private String externalId;
        private String transType;

        public String getCompleteTime() {
            return completeTime;
        }

        public void setCompleteTime(String completeTime) {
            this.completeTime = completeTime;
        }

        public String getExternalId() {
            return externalId;
        }

        public void setExternalId(String externalId) {
            this.externalId = externalId;
        }

        public String getTransType() {
            return transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponFaceVal() {
        return couponFaceVal;
    }

    public void setCouponFaceVal(String couponFaceVal) {
        this.couponFaceVal = couponFaceVal;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(String useCondition) {
        this.useCondition = useCondition;
    }

    public String getUseDesc() {
        return useDesc;
    }

    public void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    public String getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(String couponStatus) {
        this.couponStatus = couponStatus;
    }

    public String getCouponRcvStatus() {
        return couponRcvStatus;
    }

    public void setCouponRcvStatus(String couponRcvStatus) {
        this.couponRcvStatus = couponRcvStatus;
    }

    public String getCouponBeginDate() {
        return couponBeginDate;
    }

    public void setCouponBeginDate(String couponBeginDate) {
        this.couponBeginDate = couponBeginDate;
    }

    public String getCouponEndDate() {
        return couponEndDate;
    }

    public void setCouponEndDate(String couponEndDate) {
        this.couponEndDate = couponEndDate;
    }

    public String getValidBeginDate() {
        return validBeginDate;
    }

    public void setValidBeginDate(String validBeginDate) {
        this.validBeginDate = validBeginDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getIndateType() {
        return indateType;
    }

    public void setIndateType(String indateType) {
        this.indateType = indateType;
    }

    public String getIsUnionUse() {
        return isUnionUse;
    }

    public void setIsUnionUse(String isUnionUse) {
        this.isUnionUse = isUnionUse;
    }

    public String getIssueSerialno() {
        return issueSerialno;
    }

    public void setIssueSerialno(String issueSerialno) {
        this.issueSerialno = issueSerialno;
    }

    public String getIssueBatchNo() {
        return issueBatchNo;
    }

    public void setIssueBatchNo(String issueBatchNo) {
        this.issueBatchNo = issueBatchNo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TransList getTransList() {
        return transList;
    }

    public void setTransList(TransList transList) {
        this.transList = transList;
    }
}
