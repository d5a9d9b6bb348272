// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.EncryptPinData
package com.landicorp.mpos.reader.model;

public class EncryptPinData {
    private String cardNO;
    private String pinData;
    private byte pinKeyIndex;

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public byte getPinKeyIndex() {
        return pinKeyIndex;
    }

    public void setPinKeyIndex(byte pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }
}
