/*
 * Turns connectivity broadcasts into NetworkState values on NetworkStateManager's shared live
 * data, posting only when the connected flag changes or no value exists yet.
 */
package com.talnerel.lib_mvvm.network.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.talnerel.base.util.NetworkUtils

/**
 * 监听网络状态改变
 */
class NetworkStateReceive : BroadcastReceiver() {
    private var firstReceive = true //是否首次收到广播

    override fun onReceive(context: Context, intent: Intent) {
        // 如果相等的话就说明网络状态发生了变化
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        // The first matching broadcast after registration is dropped, so no state is posted for
        // the initial connectivity.
        if (firstReceive) {//初始网络状态
            firstReceive = false
            return
        }
        if (!NetworkUtils.isNetworkAvailable(context)) { //断网
            // With a prior value, a new one is posted only when it flips, for example from
            // connected to disconnected. When no value has been posted yet, the state below is
            // posted unconditionally.
            NetworkStateManager.instance.networkState.value?.let {
                if (it.isConnected) {
                    NetworkStateManager.instance.networkState.value = NetworkState(false)
                }
                return
            }
            NetworkStateManager.instance.networkState.value = NetworkState(false)
        } else {
            NetworkStateManager.instance.networkState.value?.let {
                if (!it.isConnected) {//恢复连接
                    NetworkStateManager.instance.networkState.value = NetworkState()
                }
                return
            }
            NetworkStateManager.instance.networkState.value = NetworkState()
        }
    }
}
