/*
 * Carries the fields of the SMS step; QuickPayDataLoader.requestPaySms sets bindNo and sends the
 * object as a bankCardHandle body.
 */
package com.talnerel.wallet.quickpay.quickpay.protocol;

import com.talnerel.http.core.api.RequestParam;

/**
 * 快捷支付短信请求（bankCardHandle，flag：sendQuickPaySms）：已绑卡的绑卡号、金额，信用卡另有有效期和安全码；应答为订单号与订单时间
 */
public class SendPaySmsReq extends RequestParam {
    /**
     * Replaced by the bindNo argument of requestPaySms, so setting it beforehand has no effect.
     */
    private String bindNo;
    private String payAmount;
    private String validDate;
    private String cvn2;

    /**
     * The caller supplies the flag, such as sendQuickPaySms, which is stored through the inherited
     * setFlag.
     */
    public SendPaySmsReq(String flag) {
        setFlag(flag);
    }

    public String getBindNo() {
        return bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getCvn2() {
        return cvn2;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }
}
