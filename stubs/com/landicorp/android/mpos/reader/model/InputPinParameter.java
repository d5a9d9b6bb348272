// Stand-in for the Landi reader SDK model class com.landicorp.android.mpos.reader.model.InputPinParameter
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
    private String amount;
    private String cardNO;
    private long timeout;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
