package com.talnerel.payment.entity;

/**
 * Payment details that travel with the card payment beside the message: amount, VIP count, recommender and vouchers.
 */
public class ElecOtherInfo {
    private String amount;
    private String buyCount;
    private String bankCustomerNo;
    private String recommendCusNo;
    private String vouchersNos;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public String getBankCustomerNo() {
        return bankCustomerNo;
    }

    public void setBankCustomerNo(String bankCustomerNo) {
        this.bankCustomerNo = bankCustomerNo;
    }

    public String getRecommendCusNo() {
        return recommendCusNo;
    }

    public void setRecommendCusNo(String recommendCusNo) {
        this.recommendCusNo = recommendCusNo;
    }

    public String getVouchersNos() {
        return vouchersNos;
    }

    public void setVouchersNos(String vouchersNos) {
        this.vouchersNos = vouchersNos;
    }
}
