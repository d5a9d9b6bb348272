/*
 * Immutable connectivity flag posted through NetworkStateManager; it defaults to connected.
 */
package com.talnerel.lib_mvvm.network.manager

class NetworkState(val isConnected:Boolean=true){
}
