/*
 * Exposes two account lookups, customer info and certification status, each through its own
 * LiveData that observers watch. Each request method hands a repository call and its target
 * LiveData to requestLiveData, imported here as executeRequest.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.requestLiveData as executeRequest
import com.talnerel.http.entity.CustomerStatusBean
import com.talnerel.http.entity.account.BaseCustomerInfoBean
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.AccountRepository

class CustomerInfoViewModel : GeneralViewModel<AccountRepository>() {

    // 获取客户信息
    var customerInfoLiveData = MutableLiveData<Result2<ApiResponse<BaseCustomerInfoBean>>>()
        /**
         * Only this class can reassign the LiveData reference, so observers keep the same instance
         * across repeated requests.
         */
        private set
    // 获取认证信息
    var certificationStatusLiveData = MutableLiveData<Result2<ApiResponse<CustomerStatusBean>>>()
        private set

    fun requestCertificationStatus() {
        // The repository call is wrapped in a lambda, so it runs only when executeRequest invokes
        // it.
        executeRequest(
                { repository.getCustomerStatus() },
                certificationStatusLiveData
        )
    }

    /**
     * Each call's outcome, success or failure, is delivered as a Result2 through its LiveData.
     */
    fun requestCustomerInfo() {
        executeRequest(
                { repository.getCustomerInfo() },
                customerInfoLiveData
        )
    }
}
