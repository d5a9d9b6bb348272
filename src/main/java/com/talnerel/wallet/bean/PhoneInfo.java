/*
 * Holds the phone model, the device and SIM identifiers, the Android ID and a root flag, all set
 * once through the constructor. There are no getters or setters, so only code that reads fields
 * directly, such as a JSON serializer, can read the values.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The phone identity sent with a login (as JSON).
 */
public class PhoneInfo implements Serializable {

    private String phoneModel;
    private String imei;
    private String imsi;
    private String simSerial;
    private String androidId;
    private boolean isRoot;

    public PhoneInfo(String phoneModel, String imei, String imsi, String simSerial, String androidId, boolean isRoot) {
        this.phoneModel = phoneModel;
        this.imei = imei;
        this.imsi = imsi;
        this.simSerial = simSerial;
        this.androidId = androidId;
        this.isRoot = isRoot;
    }
}
