/*
 * Sends the new password and SMS code through PasswordRepository.resetPassword and publishes the
 * outcome to registerResult for RegisterSecondActivity.
 */
package com.talnerel.wallet.module.register

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.PasswordRepository

/**
 *desc : 注册第二步--设置密码
 */
class RegisterSecondViewModel() : GeneralViewModel<PasswordRepository>() {

    val registerResult = MutableLiveData<Result2<Any?>>()

    fun register(password: String, smsCode: String) {
        launchRequest({ repository.resetPassword(password, smsCode) }, registerResult, isShowDialog = true)
    }
}
