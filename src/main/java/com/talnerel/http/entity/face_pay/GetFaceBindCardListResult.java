/*
 * Holds the answer listing a payer's bound face pay cards: an order number and time and the
 * payer's legal person, alongside a list of FaceBindCardBean.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;
import java.util.List;

/**
 * The cards a payer bound for face pay.
 */
public class GetFaceBindCardListResult implements Serializable {
    private String orderNo;
    private String orderTime;
    private String payerLegalPerson;
    /**
     * cardList is stored and returned as the same reference, with no copy, so a caller that
     * changes the list changes this result. It stays null until set.
     */
    private List<FaceBindCardBean> cardList;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayerLegalPerson() {
        return payerLegalPerson;
    }

    public void setPayerLegalPerson(String payerLegalPerson) {
        this.payerLegalPerson = payerLegalPerson;
    }

    public List<FaceBindCardBean> getCardList() {
        return cardList;
    }

    public void setCardList(List<FaceBindCardBean> cardList) {
        this.cardList = cardList;
    }
}
