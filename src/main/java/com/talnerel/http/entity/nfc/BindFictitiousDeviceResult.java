package com.talnerel.http.entity.nfc;

import java.io.Serializable;

/**
 * The virtual reader bound for tap payments.
 */
public class BindFictitiousDeviceResult implements Serializable {
    private String virPosSn;

    public String getVirPosSn() {
        return virPosSn;
    }

    public void setVirPosSn(String virPosSn) {
        this.virPosSn = virPosSn;
    }
}
