/*
 * Loads the current customer and submits identity-card pictures and card details. Each method
 * passes one repository call to launchRequest, with its own LiveData as the result target and
 * isShowDialog set to true, so customerLiveData and updateLiveData are observed separately.
 */
package com.talnerel.wallet.module.overdue

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.bean.CustomerBean
import com.talnerel.wallet.repository.CustomerInfoRepository

/**
 * desc   : 逾期身份证查询-VM
 */
class OverdueIdCardViewModel : GeneralViewModel<CustomerInfoRepository>() {

    /**
     * Receives the Result2 of repository.getCustomer() from loadCustomer.
     */
    val customerLiveData = MutableLiveData<Result2<CustomerBean>>()

    /**
     * Receives the Result2 of submitAuthentication, typed as Any.
     */
    val updateLiveData = MutableLiveData<Result2<Any>>()

    fun loadCustomer() {
        launchRequest(
            block = { repository.getCustomer() },
            resultState = customerLiveData,
            isShowDialog = true
        )
    }

    fun updateCustomerPicAndInfo(
        pic_04: String,
        pic_05: String,
        pic_06: String,
        legalPerson: String,
        address: String,
        identityNo: String,
        startDate: String,
        endDate: String,
        organ: String,
        latitude: String,
        longitude: String,
        cityCode: String
    ) {
        // All twelve strings are forwarded unchanged, in the same order as the parameters, so
        // callers must pass them in this order.
        launchRequest(
            block = {
                repository.submitAuthentication(
                    pic_04,
                    pic_05,
                    pic_06,
                    legalPerson,
                    address,
                    identityNo,
                    startDate,
                    endDate,
                    organ,
                    latitude,
                    longitude,
                    cityCode
                )
            },
            resultState = updateLiveData,
            isShowDialog = true
        )
    }

}
