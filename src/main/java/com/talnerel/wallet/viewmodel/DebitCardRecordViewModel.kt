/*
 * Loads two kinds of card records for a page and date range: remit records as a plain list and QR
 * trades as a paged response. Both request methods turn the page number into text, call a
 * RecordRepository method and pass its target LiveData to launchRequest with isShowDialog set to
 * true.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as executeRequestWithOptions
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.lib_mvvm.base.PageDataResponse
import com.talnerel.wallet.bean.QRTradeBean
import com.talnerel.wallet.bean.RemitRecorderBean
import com.talnerel.wallet.repository.RecordRepository
import com.talnerel.wallet.util.DateUtil

/**
 * 刷卡记录
 */
class DebitCardRecordViewModel : GeneralViewModel<RecordRepository>() {
    var recordLiveData = MutableLiveData<Result2<List<RemitRecorderBean>>>()
        private set
    var unionPayRecordLiveData = MutableLiveData<Result2<PageDataResponse<QRTradeBean>>>()
        private set

    /**
     * With no arguments this asks for page 1 and limit "10", with start and end both taken from
     * DateUtil.getCurrentDate(), which is evaluated anew at each call.
     */
    fun requestRecord(start: Int = 1,
                               limit: String = "10",
                               startTime: String = DateUtil.getCurrentDate(),
                               endTime: String = DateUtil.getCurrentDate()
    ) {
        executeRequestWithOptions(
                { repository.getRemitRecords(start.toString(), limit, startTime, endTime) },
                recordLiveData,
                isShowDialog = true
        )
    }

    /**
     * Same defaults as requestRecord; only the repository call and the target LiveData differ.
     */
    fun requestUnionPayRecord(start: Int = 1,
                             limit: String = "10",
                             startTime: String = DateUtil.getCurrentDate(),
                             endTime: String = DateUtil.getCurrentDate()) {
        executeRequestWithOptions(
                { repository.getQrTrades(start.toString(), limit, startTime, endTime) },
                unionPayRecordLiveData,
                isShowDialog = true
        )
    }
}
