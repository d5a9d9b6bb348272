/*
 * Reports a voucher lookup: the list that was found, or a failure with no details.
 */
package com.talnerel.wallet.collectMoney;

import java.util.ArrayList;
import com.talnerel.wallet.bean.VoucherBean;

/**
 * Vouchers found by CollectMoneyModel.getVouchers.
 */
public interface onGetVouchersListener {
    void getVouchersSuccess(ArrayList<VoucherBean> voucherBeanList);

    void getVouchersFail();
}
