/*
 * Base for the ViewModels: it gives them a coroutine scope for requests and the loading-dialog
 * events that BaseFragment observes.
 */
package com.talnerel.lib_mvvm.base.viewmodel

import androidx.lifecycle.ViewModel
import com.talnerel.lib_mvvm.callback.livedata.event.EventLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * ViewModel 基类：请求在 requestScope 里运行，页面销毁时一并取消；loadingChange 通知页面显示或关闭加载框。
 */
open class BaseViewModel : ViewModel() {

    /**
     * SupervisorJob keeps one failed request from cancelling the others; Main.immediate runs on
     * the main thread without a redispatch when already there.
     */
    val requestScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    inner class UiLoadingChange {
        // 显示加载框，值为提示文字
        val showDialog by lazy { EventLiveData<String>() }

        // 关闭加载框
        val dismissDialog by lazy { EventLiveData<Boolean>() }
    }

    override fun onCleared() {
        super.onCleared()
        requestScope.cancel()
    }
}
