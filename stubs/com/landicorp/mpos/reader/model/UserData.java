// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.UserData
package com.landicorp.mpos.reader.model;

public class UserData {
    private String batchNo;
    private String traceNo;
    private String merchantNo;
    private String merchantName;
    private String terminalNo;
    private byte[] taximeterData;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public byte[] getTaximeterData() {
        return taximeterData;
    }

    public void setTaximeterData(byte[] taximeterData) {
        this.taximeterData = taximeterData;
    }
}
