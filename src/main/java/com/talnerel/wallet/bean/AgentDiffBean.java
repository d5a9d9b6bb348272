package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The agent of a reader.
 */
public class AgentDiffBean implements Serializable {

    private String posPartnerNo;

    public String getPosPartnerNo() {
        return posPartnerNo;
    }
}
