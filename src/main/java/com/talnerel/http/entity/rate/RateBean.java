package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * A fee.
 */
public class RateBean implements Serializable {
    private String fee;
    private String serviceFeeStr;
    private String not0ServiceFee;
    private String startAmount;
    private String endAmount;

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
