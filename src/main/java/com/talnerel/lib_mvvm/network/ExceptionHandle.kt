/*
 * Maps any failure of a request to one AppException kind, so callers handle a single type.
 */
package com.talnerel.lib_mvvm.network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLException

/**
 * 把请求中抛出的异常转成 AppException
 */
object ExceptionHandle {

    @JvmStatic
    fun handle(e: Throwable?): AppException {
        // An AppException passes through unchanged. A null e matches no branch and becomes
        // UNKNOWN, like any type not listed here.
        return when (e) {
            is AppException -> e
            is HttpException, is ConnectException, is UnknownHostException -> AppException(Error.NETWORK_ERROR, e)
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> AppException(Error.PARSE_ERROR, e)
            is SSLException -> AppException(Error.SSL_ERROR, e)
            is SocketTimeoutException -> AppException(Error.TIMEOUT_ERROR, e)
            else -> AppException(Error.UNKNOWN, e)
        }
    }
}
