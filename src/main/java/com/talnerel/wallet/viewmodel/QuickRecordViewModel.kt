/*
 * Loads quick-collection records for a page and date range into one LiveData that holds lists of
 * QuickRecordBean.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as executeRequestWithOptions
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.bean.QuickRecordBean
import com.talnerel.wallet.repository.QuickRecordRepository

/**
 * 快速收款记录
 * @property quickRecordLiveData MutableLiveData<Result2<List<QuickRecordBean>>>
 */
class QuickRecordViewModel : GeneralViewModel<QuickRecordRepository>() {
    var quickRecordLiveData = MutableLiveData<Result2<List<QuickRecordBean>>>()
        private set

    /**
     * 获取快捷收款记录
     */
    fun requestQuickRecord(start: Int, startDate: String, endDate: String) {
        // Unlike the other record view models, this takes no defaults and no limit; start is
        // converted with toString(), and the dialog is requested as in those.
        executeRequestWithOptions(
                { repository.getQuickRecords(start.toString(), startDate, endDate) },
                quickRecordLiveData,
                isShowDialog = true
        )
    }
}
