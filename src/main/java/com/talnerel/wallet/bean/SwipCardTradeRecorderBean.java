/*
 * Holds one card trade from the old records as fifteen strings with getters only. Nothing in the
 * class assigns them, so they read null unless something writes them without the accessors, for
 * instance a field-based mapper.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A card trade in the old trade records.
 */
public class SwipCardTradeRecorderBean implements Serializable {

    private String amount;
    private String batchNo;
    /**
     * cardNo and noEncodingCardNo are separate fields; neither is computed from the other here.
     */
    private String cardNo;
    private String isSign;
    private String noEncodingCardNo;
    private String orderNo;
    private String posCati;
    private String posSn;
    /**
     * Uses the underscored settle_type, unlike the camel-case settleType of the newer card trade
     * bean.
     */
    private String settle_type;
    private String shopNo;
    private String shortName;
    private String status;
    /**
     * Tracking and batch numbers are text, so leading zeros are kept.
     */
    private String systemTrackingNumber;
    private String transTime;
    private String transType;

    public String getAmount() {
        return amount;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getIsSign() {
        return isSign;
    }

    public String getNoEncodingCardNo() {
        return noEncodingCardNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPosCati() {
        return posCati;
    }

    public String getPosSn() {
        return posSn;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public String getShopNo() {
        return shopNo;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStatus() {
        return status;
    }

    public String getSystemTrackingNumber() {
        return systemTrackingNumber;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getTransType() {
        return transType;
    }
}
