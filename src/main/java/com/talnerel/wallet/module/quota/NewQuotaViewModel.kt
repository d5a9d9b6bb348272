/*
 * Fetches the customer status and saves its level and settle-card value in UserInfoUtils. It then
 * requests quota data and publishes each result through LiveData that NewQuotaActivity observes.
 * The quota request runs only after a successful status response, so the stored level is current
 * when the quota observer reads it.
 */
package com.talnerel.wallet.module.quota

import androidx.lifecycle.MutableLiveData
import com.talnerel.base.BaseApp
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.callback.BaseCallbackObserver
import com.talnerel.http.core.api.HttpApiManager
import com.talnerel.http.entity.CustomerStatusBean
import com.talnerel.http.entity.customer_status.CustomerLevelParam
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.quota.QuotaBean
import com.talnerel.wallet.repository.QuotaRepository
import app.util.launchRequest as request
import app.result.Result2

class NewQuotaViewModel : GeneralViewModel<QuotaRepository>() {
    /**
     * Holds the wrapped quota result, filled by launchRequest without a loading dialog.
     */
    val quotaState = MutableLiveData<Result2<QuotaBean>>()

    val customerStatus  = MutableLiveData<CustomerStatusBean>()
    fun getQuota() {
        request(
            block = { repository.getQuota() },
            resultState = quotaState,
            isShowDialog = false
        )
    }

    /**
     * Public entry point that the activity calls; the request itself is private.
     */
    fun loadCustomerStatus(){
        requestCustomerStatus()
    }
    private  fun requestCustomerStatus() {
        HttpApiManager.getInstance()
            .getCustomerStatus(CustomerLevelParam(),
                object : BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
                    override fun onNext(customerStatusBean: CustomerStatusBean) {
                        //保存
                        UserInfoUtils.setSettleCard4ys(BaseApp.getAppContext(), customerStatusBean.settleCard4ys)
                        // The level is saved before getQuota is issued because the activity's
                        // quota observer picks its tiers from this stored value.
                        UserInfoUtils.setCustomerTypeLevel(
                            BaseApp.getAppContext(),
                            customerStatusBean.customerTypeLevel
                        )
                        getQuota()
                        // The status is published only after the quota request has been started.
                        customerStatus.value = customerStatusBean
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Toasts the throwable's message, or a fixed fallback text when the
                        // message is null.
                        MessageUtils.showToast(BaseApp.getAppContext(), e.message ?: "请求异常,请稍后再试")
                    }
                })
    }
}
