package com.talnerel.wallet.api

/**
 * The repositories' way to the one WalletApi (see apiService).
 */
object WalletApiProvider {
    @JvmStatic
    fun getApi(): WalletApi = apiService
}
