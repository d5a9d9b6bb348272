/*
 * One fee entry within CardRateBean, where t0, t1 and d1 each point to one. All six fields are
 * strings, so rates and amounts are carried as given and any arithmetic is left to the caller.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * A fee.
 */
public class RateBean implements Serializable {
    private String fee;
    private String serviceFeeStr;
    private String not0ServiceFee;
    /**
     * startAmount and endAmount are stored without parsing, so a caller comparing them must
     * convert them and handle null first.
     */
    private String startAmount;
    private String endAmount;
    /** The top of the fee per trade, as shown ("封顶25元"). */
    private String platformFeeStr;

    public String getPlatformFeeStr() {
        return platformFeeStr;
    }

    public void setPlatformFeeStr(String platformFeeStr) {
        this.platformFeeStr = platformFeeStr;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getServiceFeeStr() {
        return serviceFeeStr;
    }

    public void setServiceFeeStr(String serviceFeeStr) {
        this.serviceFeeStr = serviceFeeStr;
    }

    public String getNot0ServiceFee() {
        return not0ServiceFee;
    }

    public void setNot0ServiceFee(String not0ServiceFee) {
        this.not0ServiceFee = not0ServiceFee;
    }

    public String getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(String startAmount) {
        this.startAmount = startAmount;
    }

    public String getEndAmount() {
        return endAmount;
    }

    public void setEndAmount(String endAmount) {
        this.endAmount = endAmount;
    }
}
