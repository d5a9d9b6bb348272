package com.talnerel.wallet.bean;

/**
 * Told when the user has picked a bank (and branch) in a bank picker; the pickers without a
 * result call the form without arguments.
 */
public interface BankInfoInterface {

    default void onFinish(String bankName, String bankCode, String branchName, String branchCode) {
    }

    default void onFinish() {
    }
}
