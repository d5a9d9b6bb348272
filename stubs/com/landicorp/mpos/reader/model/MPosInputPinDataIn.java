// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosInputPinDataIn
package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {
    private byte keyIndex;
    private byte pinMode;
    private byte timeout;
    private byte[] amount;
    private String cardNo;

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getPinMode() {
        return pinMode;
    }

    public void setPinMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    public byte getTimeout() {
        return timeout;
    }

    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    public byte[] getAmount() {
        return amount;
    }

    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
