/*
 * Holds the LiveData the rate screen reads, and start() chooses which rate data to load for the
 * current user. start() must run first because it builds the presenter and the callback observer
 * that requestRate relies on. That observer writes each TotalRateBean it receives into
 * totalRateData. Members with stored info get their rate by package code, and users without stored
 * info get combo info loaded into comBoInfoData. requestRateInfo is a separate path that fills
 * totalRateResult.
 */
package com.talnerel.wallet.module.rate

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest
import com.talnerel.base.BaseApp
import com.talnerel.base.util.LogUtils
import com.talnerel.http.callback.BaseCallbackObserver
import com.talnerel.http.entity.rate.ComBoInfo
import com.talnerel.http.entity.rate.TotalRateBean
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.presenter.MinePresenter
import com.talnerel.wallet.repository.RateRepository
import com.talnerel.base.util.UserInfoUtils

/**
 *desc : 费率管理的ViewModel
 */
class NewRateViewModel : GeneralViewModel<RateRepository>() {

    val comBoInfoData = MutableLiveData<Result2<ComBoInfo>>()
    private lateinit var modelImp:MinePresenter
    val totalRateData = MutableLiveData<TotalRateBean>()
    /**
     * Assigned only inside start(), so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  observe: BaseCallbackObserver<TotalRateBean>

    fun start() {
        //查询用户的储值卡和套餐类型
        modelImp = MinePresenter()
        var applicationContext = BaseApp.getAppContext()
        observe = object : BaseCallbackObserver<TotalRateBean>(applicationContext) {
            override fun onNext(t: TotalRateBean) {
                totalRateData.value=t
            }
        }
        val hasInfo = UserInfoUtils.hasInfo(BaseApp.getAppContext())
        LogUtils.debug("Tag","hasInfo:"+hasInfo)
        // If user info is stored but the user is not a member, no request is made at all.
        if(hasInfo){
            val member = UserInfoUtils.isMember(BaseApp.getAppContext())
            LogUtils.debug("Tag","isMember:"+member)
            if(member){
             val pckCode=  UserInfoUtils.getPckcode(BaseApp.getAppContext())
                requestRate(pckCode)
            }
        }else{
            launchRequest({ repository.getComboInfo() }, comBoInfoData, isShowDialog = false)
        }
    }

    fun requestRateInfo(){
        launchRequest({ repository.getTotalRate() }, totalRateResult, isShowDialog = true)
    }
    val totalRateResult = MutableLiveData<Result2<TotalRateBean>>()



    /**
     * Requires start() to have run, since both modelImp and observe are lateinit.
     */
    fun requestRate(pckCode: String) {
        modelImp.requestRate(pckCode, observe)
    }

}
