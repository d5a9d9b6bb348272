/*
 * Builds Retrofit service proxies for a given base URL, and lets subclasses adjust both builders
 * before they are built. createService reads client, which makes a new OkHttpClient on every
 * access, so each created service gets its own client.
 */
package com.talnerel.lib_mvvm.network

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * @description: Retrofit创建类
 */
abstract class ServiceCreator {

    //可通过预留方法，实现对OKHttp和retrofit创建之前的前置处理
    abstract fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder
    abstract fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder

    private val client: OkHttpClient
        get() {
            // 动态切换BaseUrl
            val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            // The returned builder is ignored, so only changes made to the passed builder take
            // effect.
            configureClient(builder)
            return builder.build()
        }

    fun <T> createService(serviceClass: Class<T>, baseUrl: String): T {
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
        configureRetrofit(builder)
        return builder.build().create(serviceClass)
    }

}
