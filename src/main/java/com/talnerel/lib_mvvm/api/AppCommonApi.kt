/*
 * Supplies the app's Retrofit and OkHttp settings by overriding ServiceCreator's two configure
 * hooks, and exposes one lazily created shared instance. The client gets a disk cache, a cookie
 * jar persisted in SharedPreferences, a context interceptor, network-level logging and fixed
 * timeouts.
 */
package com.talnerel.lib_mvvm.api

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder
import com.talnerel.base.BaseApp
import com.talnerel.base.util.UrlUtils
import com.talnerel.http.callback.ContextInterceptor
import com.talnerel.lib_mvvm.network.ServiceCreator
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class AppCommonApi : ServiceCreator() {

    /**
     * Created on first use and reused, so every client built here shares the same stored cookies.
     */
    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(BaseApp.getAppContext()))
    }

    override fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }

    override fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // 1024 × 1024 × 10 gives a 10,485,760-byte (10 MiB) cache in the app's cache folder.
        val httpCache = Cache(File(BaseApp.getAppContext().cacheDir, "sdj_agent_cache"), 1024L * 1024L * 10L)
        builder.cache(httpCache)//设置缓存

        // The logger is added as a network interceptor, so it sees requests as actually sent,
        // after the application interceptor.
        builder.cookieJar(cookieJar)
            .addInterceptor(ContextInterceptor(BaseApp.getAppContext()))
            .addNetworkInterceptor(
                HttpLoggingInterceptor()
                    .setLevel(if (UrlUtils.isMposServer()) HttpLoggingInterceptor.Level.NONE else HttpLoggingInterceptor.Level.BODY)
            )

        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.writeTimeout(20L, TimeUnit.SECONDS)

        return builder
    }

    companion object {

        /**
         * Read once when the companion is first used, so later changes in UrlUtils are not seen
         * here.
         */
        val serverBaseUrl: String = UrlUtils.getServerBaseUrl()

        val INSTANCE: AppCommonApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppCommonApi() }

    }
}
