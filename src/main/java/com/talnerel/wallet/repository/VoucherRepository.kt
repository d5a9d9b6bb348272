/*
 * Fetches a page of vouchers: queryVouchers puts the status, paging and filter values into the
 * base map, encrypts it and calls fetchCashCouponList.
 */
package com.talnerel.wallet.repository

import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.WalletApiProvider
import com.talnerel.wallet.bean.VoucherBean

class VoucherRepository : BaseRepository() {

    /**
     * 查询红包
     */
    suspend fun queryVouchers(
        vouchersStatus: String,
        currentPage: String,
        pageSize: String = "30",
        queryType: Int = 0,
        transAmount: String = "0",
        couponType: String = "ALL"
    ): ApiResponse<List<VoucherBean>> {
        val params = getBaseParams()
        params["vouchersStatus"] = vouchersStatus
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        // queryType is the only Int field. When the caller omits them, the defaults are 30 per
        // page, transAmount "0" and couponType "ALL".
        params["queryType"] = queryType
        params["transAmount"] = transAmount
        params["couponType"] = couponType
        val builder = encryptParams(params)
        return WalletApiProvider.getApi().fetchCashCouponList(builder.build())
    }
}
