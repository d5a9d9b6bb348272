/*
 * Receives a loaded voucher list, or null when VoucherLoaderImpl reports a failed load.
 */
package com.talnerel.wallet.Voucher;

import com.talnerel.wallet.bean.VoucherBean;

import java.util.ArrayList;

public interface VoucherListView {

    void onVouchersLoaded(ArrayList<VoucherBean> vouchers);
}
