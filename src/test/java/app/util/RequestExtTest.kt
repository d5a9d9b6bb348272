package app.util

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.result.Result2
import com.google.gson.JsonParseException
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import com.talnerel.lib_mvvm.network.AppException
import com.talnerel.lib_mvvm.network.Error
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ConnectException

/**
 * How a server answer or a failure becomes the state a screen handles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class RequestExtTest {

    private val vm = BaseViewModel()

    private fun <T> stateOf(block: suspend () -> ApiResponse<T>): Result2<T>? {
        val state = MutableLiveData<Result2<T>>()
        vm.launchRequest(block, state)
        return state.value
    }

    private fun <T> errorOf(state: Result2<T>?): AppException = (state as Result2.Error).error

    @Test
    fun successCodeGivesTheData() {
        assertEquals(Result2.Success("ok"), stateOf { ApiResponse(0, "", "ok") })
    }

    @Test
    fun serverErrorCodeGivesItsCodeAndMessage() {
        val error = errorOf(stateOf { ApiResponse<String?>(15, "密码被限制", null) })
        assertEquals(15, error.errCode)
        assertEquals("15", error.errCodeStr)
        assertEquals("密码被限制", error.errorMsg)
    }

    @Test
    fun exceptionsBecomeTheirKindOfError() {
        assertEquals(Error.NETWORK_ERROR.key, errorOf(stateOf<String> { throw ConnectException() }).errCode)
        assertEquals(Error.PARSE_ERROR.key, errorOf(stateOf<String> { throw JsonParseException("x") }).errCode)
    }

    @Test
    fun uncheckedRequestKeepsAnErrorCodeAnswer() {
        val state = MutableLiveData<Result2<ApiResponse<String?>>>()
        vm.requestLiveData({ ApiResponse<String?>(1, "busy", null) }, state)
        var code = -1
        parseState(state.value, { code = it.code }, { code = -2 })
        assertEquals(1, code)
    }
}
