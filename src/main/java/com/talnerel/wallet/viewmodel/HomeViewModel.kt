/*
 * Feeds the home screen three independent lookups: the app list, the new-message flag and the
 * activity mark. Each is requested by its own method, which passes a HomeRepository call and one
 * LiveData to launchRequest.
 */
package com.talnerel.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as executeRequestWithOptions
import com.talnerel.http.entity.AppBean
import com.talnerel.http.entity.activity_mark.ActivityMarkEntity
import com.talnerel.http.entity.message.NewMessageBean
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.repository.HomeRepository

/**
 * 首页
 */
class HomeViewModel : GeneralViewModel<HomeRepository>() {
    /**
     * These are declared with val, unlike the var properties in the other view models, so the
     * references cannot be reassigned, even inside this class.
     */
    val appListLiveData = MutableLiveData<Result2<List<AppBean>>>()  // 获取应用列表
    val newMsgLiveData = MutableLiveData<Result2<NewMessageBean>>()  // 获取是否有新消息
    val activityMarkLiveData = MutableLiveData<Result2<ActivityMarkEntity>>() // 获取活动标识


    fun requestActivityMark(){
        // No isShowDialog is passed here or in the other two requests, so launchRequest's default
        // for it applies.
        executeRequestWithOptions(
            { repository.getActivityMark() },
            activityMarkLiveData
        )
    }

    /**
     * 获取是否有新消息
     */
    fun requestNewMsg() {
        executeRequestWithOptions(
                { repository.getNewMessage() },
                newMsgLiveData
        )
    }


    /**
     * 获取应用列表
     *
     */
    fun requestSudoku() {
        executeRequestWithOptions(
                { repository.getSudokuApps() },
                appListLiveData
        )
    }

}
