/*
 * Starts a voucher query for an amount and arrival method; VoucherLoaderImpl runs it on a pool
 * thread and reports through VoucherListView.
 */
package com.talnerel.wallet.Voucher;

public interface VoucherLoader {
    void loadVouchers(String amount,String arrivalMethod);
}
