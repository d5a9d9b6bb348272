// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter
package com.landicorp.mpos.reader.model;

public class MPosQPBOCStartTradeParameter {
    private byte tradeType;
    private String tradeAmount;
    private String otherAmount;
    private String date;
    private String time;

    public byte getTradeType() {
        return tradeType;
    }

    public void setTradeType(byte tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
