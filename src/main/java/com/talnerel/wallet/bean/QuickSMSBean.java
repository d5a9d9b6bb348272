package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The answer to a quick-pay SMS request: the order and the card holder.
 */
public class QuickSMSBean implements Serializable {

    private String orderNo;
    private String creditCard;
    private String phone;
    private String identityNo;
    private String legalPerson;

    public String getOrderNo() {
        return orderNo;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public String getLegalPerson() {
        return legalPerson;
    }
}
