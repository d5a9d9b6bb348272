/*
 * Holds one app-wide EventLiveData of NetworkState, created under a lock on first access to
 * instance. NetworkStateReceive writes it and the rest of the app observes it.
 */
package com.talnerel.lib_mvvm.network.manager

import com.talnerel.lib_mvvm.callback.livedata.event.EventLiveData

/**
 * 全局的网络状态改变管理类
 */
class NetworkStateManager private constructor() {

    companion object {
        val instance: NetworkStateManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkStateManager()
        }
    }

    /**
     * 网络状态的observable,由网络变化广播通知，整个app共用这一个observer
     */
    val networkState = EventLiveData<NetworkState>()

}
