/*
 * Holds the customer info request state. loadCustomerInfo runs repository.getCustomerInfo through
 * launchRequest with no dialog and publishes each result state into customerInfo, which the screen
 * observes.
 */
package com.talnerel.wallet.module.bankcard

import androidx.lifecycle.MutableLiveData
import app.result.Result2 as ResultState
import app.util.launchRequest
import com.talnerel.http.entity.account.BaseCustomerInfoBean
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.AccountRepository

/**
 * 结算卡展示页面 ViewModel，负责加载客户基本信息。
 */
class ShowSettleCardViewModel : GeneralViewModel<AccountRepository>() {

    val customerInfo = MutableLiveData<ResultState<BaseCustomerInfoBean>>()

    fun loadCustomerInfo() {
        launchRequest({ repository.getCustomerInfo() }, customerInfo, isShowDialog = false)
    }
}
