/*
 * Holds the device-list request for the activation screen: getActivationDevList runs the
 * repository's getOpenDevices through request and delivers the resulting state into
 * devListLiveData, which the activity observes.
 */
package com.talnerel.wallet.module.opendevice

import androidx.lifecycle.MutableLiveData
import app.result.Result2 as ResultState
import app.util.launchRequest as request
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.OpenDeviesInfo
import com.talnerel.wallet.repository.OpenDeviceRepository

class OpenDeviceViewModel : GeneralViewModel<OpenDeviceRepository>() {

    val devListLiveData = MutableLiveData<ResultState<OpenDeviesInfo>>()

    /**
     * 激活设备列表
     */
    fun getActivationDevList() {
        request(
            {
                repository.getOpenDevices()
            },
            devListLiveData,
            isShowDialog = true
        )
    }
}
