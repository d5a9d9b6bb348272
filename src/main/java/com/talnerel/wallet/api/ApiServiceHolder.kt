/*
 * Exposes one shared WalletApi, created on first access under a lock from ApiClientConfig's
 * retrofit and base URL.
 */
package com.talnerel.wallet.api

import app.api.ApiClientConfig
import kotlin.LazyThreadSafetyMode

val apiService: WalletApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    val config = ApiClientConfig
    config.retrofit().create(WalletApi::class.java, config.baseUrl())
}
