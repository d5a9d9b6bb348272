package com.talnerel.wallet.module.setup

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.SecurityRepository

/**
 * Results go to LiveData fields that activities observe. Each call posts to its own field; both
 * answers carry no data, so their value may be null.
 */
class SetUpViewModel : GeneralViewModel<SecurityRepository>() {

    val logoutResult = MutableLiveData<Result2<Any?>>()
    val passwordResult=MutableLiveData<Result2<Any?>>()
    fun logout() {
        launchRequest({
            repository.getSecurityState()
        }, logoutResult)
    }

    fun updatePassword(password:String,newPassword:String){
        launchRequest({
            repository.changePassword(password,newPassword)
        }, passwordResult)
    }

}
