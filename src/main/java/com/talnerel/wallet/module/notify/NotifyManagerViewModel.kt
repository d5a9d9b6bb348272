/*
 * Fetches messages and publishes the result state. loadMessages runs repository.getMessages
 * through launchRequest with a dialog requested, and the outcome lands in messageListLiveData for
 * observers.
 */
package com.talnerel.wallet.module.notify

import androidx.lifecycle.MutableLiveData
import app.util.launchRequest
import app.result.Result2 as ResultState
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.MessageBean
import com.talnerel.wallet.repository.MessageRepository

class NotifyManagerViewModel : GeneralViewModel<MessageRepository>() {
    val messageListLiveData = MutableLiveData<ResultState<MutableList<MessageBean>>>()
    fun loadMessages(partnerNo: String, messageType: String) {
        launchRequest({ repository.getMessages(partnerNo, messageType) }, messageListLiveData, isShowDialog = true)
    }
}
