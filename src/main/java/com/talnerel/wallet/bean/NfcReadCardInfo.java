/*
 * A Serializable holder for one contactless card read: five strings, each with a plain getter and
 * setter and no checks, so any of them may be null or empty.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * What a tap with an NFC card gives: card number, expiry, card sequence number, track 2 and IC data (field 55).
 */
public class NfcReadCardInfo implements Serializable {

    private String cardNo;
    private String validity;
    /**
     * Held as text, so a sequence number with leading zeros keeps them.
     */
    private String panSerial;
    private String track2;
    /**
     * The IC data is kept as one string as given; nothing here parses it or checks its length.
     */
    private String field55;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPanSerial() {
        return panSerial;
    }

    public void setPanSerial(String panSerial) {
        this.panSerial = panSerial;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }
}
