/*
 * Runs the voucher query for VoucherFragment: getVouchers sends the repository call through
 * launchRequest, and the Result2 it produces lands in voucherResult, which the fragment observes
 * through getVoucherResult.
 */
package com.talnerel.wallet.module.voucher

import androidx.lifecycle.MutableLiveData
import app.util.launchRequest as launch
import app.result.Result2
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.bean.VoucherBean
import com.talnerel.wallet.repository.VoucherRepository

/**
 * 卡券查询
 */
class VoucherFragmentViewModel : GeneralViewModel<VoucherRepository>() {

    //卡券查询
    private var voucherResult: MutableLiveData<Result2<List<VoucherBean>>> = MutableLiveData()

    fun getVoucherResult(): MutableLiveData<Result2<List<VoucherBean>>> = voucherResult

    /**
     * 卡券查询
     */
    fun getVouchers(vouchersStatus: String) {
        // The second queryVouchers argument is fixed at "1" for every status.
        launch(
            { repository.queryVouchers(vouchersStatus, "1") },
            voucherResult, isShowDialog = true
        )
    }
}
