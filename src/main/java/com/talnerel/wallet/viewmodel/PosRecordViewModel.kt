/*
 * Fetches POS card-swipe orders for a page and date range and publishes the MPosOrder result
 * through a single LiveData.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as executeRequestWithOptions
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.MPosOrder
import com.talnerel.wallet.repository.MPosOrderRepository
import com.talnerel.wallet.util.DateUtil

/**
 * pos刷卡记录
 */
class PosRecordViewModel : GeneralViewModel<MPosOrderRepository>() {
    var posOrderLiveData = MutableLiveData<Result2<MPosOrder>>()
        private set


    /**
     * With defaults this requests page 1 with limit "10" for the current date; start is sent as
     * text, so start = 3 becomes "3".
     */
    fun requestPosSlotCardRecord(
            start: Int = 1,
            limit: String = "10",
            startTime: String = DateUtil.getCurrentDate(),
            endTime: String = DateUtil.getCurrentDate()
    ) {
        executeRequestWithOptions(
                { repository.getMPosOrders(start.toString(), limit, startTime, endTime) },
                posOrderLiveData,
                isShowDialog = true
        )
    }
}
