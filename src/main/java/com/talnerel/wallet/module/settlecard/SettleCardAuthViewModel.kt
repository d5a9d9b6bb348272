/*
 * Holds the requests for the settlement-card screen. Each public method passes a repository call
 * and one of three LiveData fields to a request helper. Observers read results from those fields,
 * not from return values. Card submission and the province lookup pass isShowDialog = true, and
 * the city lookup passes false.
 */
package com.talnerel.wallet.module.settlecard

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as requestList
import app.util.requestLiveData
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.OpeningPlaces
import com.talnerel.wallet.repository.BankCardRepository

class SettleCardAuthViewModel : GeneralViewModel<BankCardRepository>() {

    /**
     * Filled by debitCard and typed as ApiResponse<Any>, so the body has no specific payload type.
     */
    val debitCardResult = MutableLiveData<Result2<ApiResponse<Any>>>()

    val provincesResult = MutableLiveData<Result2<OpeningPlaces>>()

    /**
     * Filled by findCityByCode and observed by ShowBankAddressDialog to refill its city wheel.
     */
    val cityResult = MutableLiveData<Result2<OpeningPlaces>>()

    /**
     * 提交借记卡信息 ,@isValidateCardNo 是否验卡
     */
    fun debitCard(
        phoneNo: String,
        bankAccountNo: String,
        bankCode: String,
        province: String,
        city: String,
        openBankName: String,
        settleCardPic: String,
        isValidateCardNo: String,
        isUpdate: Boolean,
        isAdd: Boolean,
        isModify: Boolean,
        code: String
    ) {
        // Unlike the two lookups below, which use launchRequest under the alias requestList, this
        // uses requestLiveData and forwards all twelve arguments in order.
        requestLiveData({
            repository.submitBankCard(
                phoneNo,
                bankAccountNo,
                bankCode,
                province,
                city,
                openBankName,
                settleCardPic,
                isValidateCardNo,
                isUpdate,
                isAdd,
                isModify,
                code
            )
        }, debitCardResult, isShowDialog = true)
    }

    /**
     * 获取所有省份
     */
    fun findAllProvince() {
        requestList({
            repository.queryOpeningPlaces()
        }, provincesResult, isShowDialog = true)
    }

    /**
     * 根据父级code查城市，获取市级
     */
    fun findCityByCode(cityCode: String) {
        // ShowBankAddressDialog calls this on every province wheel selection, and it passes
        // isShowDialog = false, unlike the other two methods.
        requestList({
            repository.queryOpeningPlacesByCode(cityCode)
        }, cityResult, isShowDialog = false)
    }
}
