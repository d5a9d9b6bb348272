// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosEMVProcessResult
package com.landicorp.mpos.reader.model;

public class MPosEMVProcessResult {
    private CardHolderAuthentication authentication;
    private String pan;
    private String panSerial;
    private String track2;
    private String tracke2Cipher;
    private String expireData;
    private String cardHolderName;

    public CardHolderAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(CardHolderAuthentication authentication) {
        this.authentication = authentication;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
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

    public String getTracke2Cipher() {
        return tracke2Cipher;
    }

    public void setTracke2Cipher(String tracke2Cipher) {
        this.tracke2Cipher = tracke2Cipher;
    }

    public String getExpireData() {
        return expireData;
    }

    public void setExpireData(String expireData) {
        this.expireData = expireData;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public enum CardHolderAuthentication {
        WITHOUT_ONLINE_PIN, ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH, IC_FALL_BACK
    }
}
