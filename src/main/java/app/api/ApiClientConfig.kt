package app.api

import com.talnerel.base.BaseApp
import com.talnerel.base.util.UrlUtils
import com.talnerel.http.callback.ContextInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the coroutine services of the app server (com.talnerel.wallet.api.WalletApi): the base
 * URL comes from the saved environment (UrlUtils), and the client reads every answer's code through
 * ContextInterceptor.
 */
object ApiClientConfig {

    fun baseUrl(): String = UrlUtils.getAppServerUrl()

    fun retrofit(): ServiceFactory = ServiceFactory

    object ServiceFactory {
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(ContextInterceptor(BaseApp.getAppContext()))
                .build()
        }

        fun <T> create(service: Class<T>, baseUrl: String): T =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service)
    }
}
