package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The merchant created with a device binding.
 */
public class NewCustomerBean implements Serializable {

    private String customerNo;
    private String posPartnerNo;

    public String getCustomerNo() {
        return customerNo;
    }

    public String getPosPartnerNo() {
        return posPartnerNo;
    }
}
