/*
 * A serializable bean in which only priority has a setter. The code and bank fields are private
 * and have only getters, so they can be filled only through deserialization or reflection.
 */
package com.talnerel.base.entity;

import java.io.Serializable;

/**
 * One settlement card of the merchant (settle/list); priority 1 marks the default card.
 */
public class SettlementCardBean implements Serializable {

    private String code;
    /**
     * An int, so it is 0 when the source gave no value, and 0 does not mark the default card.
     */
    private int priority;
    private String bankCode;
    private String bankAccountName;
    private String bankAccountNo;

    public String getCode() {
        return code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }
}
