/*
 * Submits a UnionPayTradeParam through UnionPayRepository.submitUnionPayTrade and exposes the
 * outcome as a Result2 of QrPayResponseInfo in payResultLiveData, which QrCodeActivity observes.
 */
package com.talnerel.wallet.module.qrcode

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest
import com.talnerel.http.entity.union_pay.UnionPayTradeParam
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.bean.QrPayResponseInfo
import com.talnerel.wallet.repository.UnionPayRepository

class QrCodeViewModel : GeneralViewModel<UnionPayRepository>() {
    val payResultLiveData = MutableLiveData<Result2<QrPayResponseInfo>>()

    fun submitTradeParam(unionPayTradeParam: UnionPayTradeParam) {
        // launchRequest gets payResultLiveData as its result target, with isShowDialog set.
        launchRequest(
            block = {
                repository.submitUnionPayTrade(unionPayTradeParam)
            },
            resultState = payResultLiveData,
            isShowDialog = true
        )
    }

}
