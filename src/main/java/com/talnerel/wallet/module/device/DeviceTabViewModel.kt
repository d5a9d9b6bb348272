/*
 * Drives the device tab. checkDevice reads a terminal's identifier, name and sn into posLiveData,
 * and the bind calls then send that Pos, with location and city code, to the repository. Each
 * request goes through launchRequest into its own LiveData of result states, and loadBleDeviceList
 * may skip its request and post null instead. saveBindPos replaces the locally stored bound
 * terminals for the current user and merchant code.
 */
package com.talnerel.wallet.module.device

import androidx.lifecycle.MutableLiveData
import app.result.Result2 as ResultState
import app.util.launchRequest
import com.talnerel.base.BaseApp
import com.talnerel.base.common.thread.ThreadManager
import com.talnerel.wallet.bean.BindPos
import com.talnerel.base.entity.DevInfo
import com.talnerel.base.entity.Pos
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.payment.callback.TransResultCallback
import com.talnerel.payment.device.DeviceSnFetcher
import com.talnerel.wallet.bean.MobileBrandBean
import com.talnerel.wallet.model.PosList
import com.talnerel.wallet.repository.DeviceRepository
import com.talnerel.wallet.util.BrandPrefs

class DeviceTabViewModel : GeneralViewModel<DeviceRepository>() {
    val posListLiveData = MutableLiveData<ResultState<PosList>>()
    val bleDeviceListLiveData = MutableLiveData<ResultState<List<MobileBrandBean>>>()

    val posLiveData = MutableLiveData<Pos>()
    val bindResultLiveData = MutableLiveData<ResultState<Any>>()
    val createCusResultLiveData = MutableLiveData<ResultState<Any>>()

    /**
     * Name, identifier and sn are read from posLiveData when the request runs, so checkDevice must
     * have posted a Pos first. If none was posted, all three are sent as null. This call shows a
     * dialog, unlike bindDevice.
     */
    fun bindDevAndCreateCus(latitude: String, longitude: String, cityCode: String) {
        launchRequest({
            repository.bindDevAndCreateCus(
                posLiveData.value?.name,
                posLiveData.value?.identifier,
                posLiveData.value?.sn,
                latitude,
                longitude,
                cityCode
            )
        }, createCusResultLiveData, isShowDialog = true)
    }

    fun bindDevice(latitude: String, longitude: String, cityCode: String) {
        launchRequest({
            repository.bindDevice(
                posLiveData.value?.name,
                posLiveData.value?.identifier,
                posLiveData.value?.sn,
                latitude,
                longitude,
                cityCode
            )
        }, bindResultLiveData, isShowDialog = false)
    }

    fun findBindList() {
        launchRequest({
            repository.findBindList()
        }, posListLiveData, isShowDialog = false)
    }

    /**
     * 加载 BLE 设备列表；本地检查通过时不发请求，直接回传 null。
     */
    fun loadBleDeviceList() {
        if (BrandPrefs.isSyncedRecently(BaseApp.getAppContext())) {
            // This branch skips the repository call, so observers of bleDeviceListLiveData receive
            // null here rather than a result state.
            bleDeviceListLiveData.postValue(null)
            return
        }
        launchRequest({
            repository.getBleDeviceList()
        }, bleDeviceListLiveData, isShowDialog = false)
    }

    //检测机型
    fun checkDevice(devInfo: DevInfo) {
        //初始化
        val deviceSnFetcher = DeviceSnFetcher.getInstance()
        deviceSnFetcher.configure(BaseApp.getAppContext(), devInfo, object : TransResultCallback {
            override fun onResult(
                success: Boolean,
                errMsg: String,
                identifier: String,
                deviceName: String,
                sn: String
            ) {
                if (success) {
                    val chkPos = Pos()
                    chkPos.identifier = identifier
                    chkPos.name = deviceName
                    chkPos.sn = sn
                    // Both branches post through the task executor, so posLiveData updates after
                    // the callback returns. A null value marks a failed check, and errMsg is not
                    // kept.
                    ThreadManager.getInstance().getTaskExecutor().execute(Runnable { posLiveData.postValue(chkPos) })
                } else {
                    ThreadManager.getInstance().getTaskExecutor().execute(Runnable { posLiveData.postValue(null) })
                }
            }
        })
        // The connection starts only after configure has been given devInfo and the callback.
        deviceSnFetcher.startConnect()

    }

    fun saveBindPos(posList: List<BindPos>) {
        // All saved entries for this user and merchant are deleted first, so the list replaces
        // them rather than adding to them. An empty posList leaves nothing saved.
        BindPos().deleteByUsername(BaseApp.getAppContext(), UserInfoUtils.getUserId(), UserInfoUtils.getMerchantCode())
        val posSave = Pos()
        for (pos in posList) {
            pos.username = UserInfoUtils.getUserId()
            pos.merchantCode = UserInfoUtils.getMerchantCode()
            pos.savePosInfo(BaseApp.getAppContext())
            // Each pos's posCati is also written by its posSn, using one shared Pos instance for
            // every entry.
            posSave.updatePosCati(
                BaseApp.getAppContext(),
                UserInfoUtils.getUserId(),
                UserInfoUtils.getMerchantCode(),
                pos.posSn,
                pos.posCati
            )
        }
    }
}
