/*
 * Holds one red packet as an amount and a status, both Strings kept as given and null until set.
 */
package com.talnerel.http.entity.honghao;

import java.io.Serializable;

/**
 * A red packet.
 */
public class HongbaoBean implements Serializable {
    private String amount;
    private String status;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
