// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosTerminalInfo
package com.landicorp.mpos.reader.model;

public class MPosTerminalInfo {
    private String terminalNo;
    private String merchantNo;
    private String merchantName;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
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
}
