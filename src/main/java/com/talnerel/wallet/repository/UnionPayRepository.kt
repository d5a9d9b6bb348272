/*
 * Sends a UnionPay QR scan payment. submitUnionPayTrade copies the trade fields from
 * UnionPayTradeParam into the base parameter map, encrypts the map, appends requestType, and posts
 * the form through requestQrPay to get a QrPayResponseInfo.
 */
package com.talnerel.wallet.repository

import android.text.TextUtils
import com.talnerel.http.entity.union_pay.UnionPayTradeParam
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.WalletApiProvider
import com.talnerel.wallet.bean.QrPayResponseInfo

class UnionPayRepository : BaseRepository() {

    /**
     * 提交银联扫码交易请求
     */
    suspend fun submitUnionPayTrade(param: UnionPayTradeParam): ApiResponse<QrPayResponseInfo> {
        val params = getBaseParams()
        params["serviceType"] = param.serviceType
        params["payeeId"] = param.payeeId
        params["platformCode"] = param.platformCode
        params["merKey"] = param.merKey
        params["loginKey"] = param.loginKey
        params["username"] = param.username
        params["payAmount"] = param.payAmount
        // validate is sent as the literal "true" and is not taken from the parameter object.
        params["validate"] = "true"
        params["scanQRType"] = param.scanQRType
        params["productName"] = param.productName
        params["code"] = param.code
        params["bankCustomerNo"] = param.bankCustomerNo
        params["couponFee"] = param.couponFee
        params["settleType"] = param.settleType
        params["latitude"] = param.latitude
        params["longitude"] = param.longitude
        params["cityCode"] = param.cityCode
        // The insurance-related values (insurFee, claimsAmount, insuranceCompanyName,
        // interestLossRate and capitalSafetyLimit) are put only when non-empty, so a trade without
        // them leaves these keys out entirely. Every field above is put whatever its value.
        if (!TextUtils.isEmpty(param.insurFee)){
            params["insurFee"] = param.insurFee
        }
        if (!TextUtils.isEmpty(param.claimsAmount)){
            params["claimsAmount"] = param.claimsAmount
        }
        if (!TextUtils.isEmpty(param.insuranceCompanyName)){
            params["insuranceCompanyName"] = param.insuranceCompanyName
        }
        if (!TextUtils.isEmpty(param.interestLossRate)){
            params["interestLossRate"] = param.interestLossRate
        }
        if (!TextUtils.isEmpty(param.capitalSafetyLimit)){
            params["capitalSafetyLimit"] = param.capitalSafetyLimit
        }
        // requestType is added after encryption, so it is sent in plain form
        val builder = encryptParams(params)
        builder.add("requestType", param.requestType)
        // The returned response is passed back unchanged.
        return WalletApiProvider.getApi().requestQrPay(builder.build())
    }
}
