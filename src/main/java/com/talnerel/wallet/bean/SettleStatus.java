package com.talnerel.wallet.bean;

/**
 * The settlement state of a cash-out order (compared by name with the order's status).
 */
public enum SettleStatus {
    WITHDRAWAL
}
