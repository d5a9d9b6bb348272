/*
 * Runs network calls in the view model's requestScope and reports them as Result2 through
 * LiveData. launchRequest and requestLiveData differ only in how the response becomes a value, and
 * both go through runRequest, which shows and hides the loading dialog and turns any thrown error
 * into an error value. parseState reads that value on the page side.
 */
package app.util

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.result.setErrorValue
import app.result.setResponseValue
import app.result.setSuccessValue
import com.talnerel.base.util.LogUtils
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import com.talnerel.lib_mvvm.network.ApiResult
import com.talnerel.lib_mvvm.network.AppException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "RequestExt"

private const val LOADING_MESSAGE = "请求网络中..."

/**
 * 发起请求并检查返回码：成功时 resultState 收到响应里的数据；
 * 服务端返回错误码或请求抛出异常时，resultState 收到带错误码和提示的 AppException。
 * isShowDialog 为 true 时请求期间显示加载框。
 */
fun <T> BaseViewModel.launchRequest(
    block: suspend () -> ApiResult<T>,
    resultState: MutableLiveData<Result2<T>>,
    isShowDialog: Boolean = false,
    loadingMessage: String = LOADING_MESSAGE
): Job = runRequest(isShowDialog, loadingMessage, resultState) {
    resultState.setResponseValue(block())
}

/**
 * 发起请求，不检查返回码：整个响应交给 resultState，由页面自己看返回码；只有异常才是失败。
 */
fun <T> BaseViewModel.requestLiveData(
    block: suspend () -> T,
    resultState: MutableLiveData<Result2<T>>,
    isShowDialog: Boolean = false,
    loadingMessage: String = LOADING_MESSAGE
): Job = runRequest(isShowDialog, loadingMessage, resultState) {
    resultState.setSuccessValue(block())
}

private fun <T> BaseViewModel.runRequest(
    isShowDialog: Boolean,
    loadingMessage: String,
    resultState: MutableLiveData<Result2<T>>,
    request: suspend () -> Unit
): Job = requestScope.launch {
    if (isShowDialog) {
        loadingChange.showDialog.value = loadingMessage
    }
    try {
        request()
    } catch (e: CancellationException) {
        // Rethrowing cancellation lets a cancelled scope stop the coroutine instead of reporting
        // an error to the page.
        throw e
    } catch (e: Throwable) {
        LogUtils.error(TAG, "request failed: $e")
        resultState.setErrorValue(e)
    } finally {
        // Runs on success, error and cancellation, so a dialog shown here is dismissed however the
        // request ends.
        if (isShowDialog) {
            loadingChange.dismissDialog.value = true
        }
    }
}

/**
 * 页面处理请求结果：成功调用 onSuccess，失败调用 onError；加载中或没有结果（null）时什么也不做。
 */
fun <T> parseState(
    resultState: Result2<T>?,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null
) {
    // The else branch covers null and any other Result2 state, such as loading.
    when (resultState) {
        is Result2.Success -> onSuccess(resultState.data)
        is Result2.Error -> onError?.invoke(resultState.error)
        else -> Unit
    }
}
