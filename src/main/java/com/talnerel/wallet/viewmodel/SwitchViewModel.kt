/*
 * Exposes two request results for observers: loading the customer list fills customerLiveData, and
 * switching customer fills loginUserLiveData with the returned login user info. Both calls pass a
 * repository call to launchRequest with isShowDialog set to true.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2 as RequestResult
import app.util.launchRequest
import com.talnerel.base.entity.LoginUserInfo
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.CustomerList
import com.talnerel.wallet.repository.CustomerListRepository

class SwitchViewModel : GeneralViewModel<CustomerListRepository>() {

    val customerLiveData = MutableLiveData<RequestResult<CustomerList>>()
    val loginUserLiveData = MutableLiveData<RequestResult<LoginUserInfo>>()

    fun loadCustomerList() {
        launchRequest( block = { repository.getCustomerList() }, resultState = customerLiveData, isShowDialog = true)
    }

    /**
     * CustomerNo is passed to the repository unchanged, with no check here.
     */
    fun switchCustomer(CustomerNo: String) {
        launchRequest( block = { repository.switchCustomer(CustomerNo) }, resultState = loginUserLiveData, isShowDialog = true)
    }

}
