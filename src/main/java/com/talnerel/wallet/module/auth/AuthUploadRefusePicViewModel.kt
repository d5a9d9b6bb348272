/*
 * Sends the four picture values plus the start date, end date and organ strings to
 * repository.uploadImage through launchRequest, with resultLiveData as its result state and the
 * dialog flag set.
 */
package com.talnerel.wallet.module.auth

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as requestApi
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.WalletRepository

class AuthUploadRefusePicViewModel : GeneralViewModel<WalletRepository>() {
    private val resultLiveData = MutableLiveData<Result2<Any>>()
    /**
     * The inferred type is MutableLiveData, so callers receive the same writable instance the
     * request uses.
     */
    fun getResultLiveData() = resultLiveData
    fun requestUploadImage(
        idFrontPic: String,
        idBackPic: String,
        idHandPic: String,
        idSettlePic: String,
        startDate: String,
        endDate: String,
        organ: String) {
        requestApi(block = {
            repository.uploadImage(
                idFrontPic, idBackPic, idHandPic, idSettlePic,
                startDate, endDate, organ,
            )
        }, resultState = resultLiveData, isShowDialog = true)
    }
}
