/*
 * Carries one phone model string, kept under the upper-case field name MOBILE_MODEL with a
 * matching getter and setter.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A phone model the readers support.
 */
public class MobileBrandBean implements Serializable {
    private String MOBILE_MODEL;

    public String getMOBILE_MODEL() {
        return MOBILE_MODEL;
    }

    public void setMOBILE_MODEL(String MOBILE_MODEL) {
        this.MOBILE_MODEL = MOBILE_MODEL;
    }
}
