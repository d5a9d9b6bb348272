/*
 * Holds one order that has not yet been settled. It has the flow id, the amount, the remitted
 * amount, the settle fee, the business time and the status, all as strings. It also has a boolean
 * select flag for picking the order.
 */
package com.talnerel.http.entity.cashout;

import java.io.Serializable;

/**
 * An order not yet settled.
 */
public class CashOutOrder1 implements Serializable {
    /**
     * The snake_case names carry into the accessors (getFlow_id). Renaming a field changes the
     * Java serialized form.
     */
    private String flow_id;
    /**
     * amount, remit_amount and settle_fee are independent strings. Nothing checks that they add
     * up.
     */
    private String amount;
    private String remit_amount;
    private String settle_fee;
    private String business_time;
    private String status;
    /**
     * select is a primitive boolean, so it starts false. It is not transient, so it is serialized
     * along with the order data.
     */
    private boolean select;

    public String getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemit_amount() {
        return remit_amount;
    }

    public void setRemit_amount(String remit_amount) {
        this.remit_amount = remit_amount;
    }

    public String getSettle_fee() {
        return settle_fee;
    }

    public void setSettle_fee(String settle_fee) {
        this.settle_fee = settle_fee;
    }

    public String getBusiness_time() {
        return business_time;
    }

    public void setBusiness_time(String business_time) {
        this.business_time = business_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
