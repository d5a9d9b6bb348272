/*
 * Extension setters that publish Result2 values into MutableLiveData, turning an ApiResult or a
 * Throwable into success or error. Setting value directly requires the main thread.
 */
package app.result

import androidx.lifecycle.MutableLiveData
import com.talnerel.lib_mvvm.network.AppException
import com.talnerel.lib_mvvm.network.ApiResult
import com.talnerel.lib_mvvm.network.ExceptionHandle

fun <T> MutableLiveData<Result2<T>>.setResponseValue(result: ApiResult<T>) {
    value = if (result.isSuccess) {
        Result2.success(result.responseData)
    } else {
        // The numeric code, the message and the string code all carry over into the AppException.
        Result2.error(
            AppException(
                result.responseCode,
                result.responseMsg,
                errCodeStr = result.responseCodeStr
            )
        )
    }
}

fun <T> MutableLiveData<Result2<T>>.setSuccessValue(data: T) {
    value = Result2.success(data)
}

fun <T> MutableLiveData<Result2<T>>.setErrorValue(e: Throwable) {
    value = Result2.error(ExceptionHandle.handle(e))
}
