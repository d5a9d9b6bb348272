/*
 * Loads vouchers for the selection screen through the repository and publishes the result state in
 * resultLiveData, which the activity observes.
 */
package com.talnerel.wallet.module.voucher

import androidx.lifecycle.MutableLiveData
import app.result.Result2 as ResultState
import app.util.launchRequest as request
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.bean.VoucherBean
import com.talnerel.wallet.repository.VoucherRepository

class SelectVoucherViewModel : GeneralViewModel<VoucherRepository>() {


    val resultLiveData = MutableLiveData<ResultState<List<VoucherBean>>>()
    fun loadVouchers(vouchersStatus: String, arriveMethod: String, amount: String) {

        // T1 limits the query to cash coupons and red packets, while T0 and any other method
        // request all types.
        val voucherType =
            when (arriveMethod) {
                "T0" -> "ALL"
                "T1" -> "CASH_COUPON,RED_PACKET";
                else -> {
                    "ALL"
                }
            }


        // Runs the query through launchRequest with a loading dialog, posting the outcome into
        // resultLiveData.
        request<List<VoucherBean>>({
            repository.queryVouchers(
                vouchersStatus,
                "1",
                queryType = 1,
                transAmount = amount,
                couponType = voucherType
            )
        }, resultLiveData, isShowDialog = true)
    }
}
