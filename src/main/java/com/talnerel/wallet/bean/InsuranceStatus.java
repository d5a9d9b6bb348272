package com.talnerel.wallet.bean;

/**
 * The insurance state shown for a trade.
 */
public enum InsuranceStatus {
    SUCCESS("已投保");

    private final String name;

    InsuranceStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
