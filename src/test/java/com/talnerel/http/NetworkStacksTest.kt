package com.talnerel.http

import android.os.Looper
import com.google.gson.Gson
import com.talnerel.base.BaseApp
import com.talnerel.base.util.UrlUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.callback.BaseCallbackObserver
import com.talnerel.http.core.api.HttpApiManager
import com.talnerel.http.entity.HttpClientBean
import com.talnerel.http.entity.ResponseBean
import com.talnerel.http.entity.func_auth.FuncAuthEntity
import com.talnerel.http.entity.func_auth.FuncAuthParam
import com.talnerel.http.entity.login.LogoutParam
import com.talnerel.http.request.ServerRequests
import com.talnerel.wallet.bean.LoginMobileDataBean
import com.talnerel.wallet.testsupport.MerchantSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.StandinEnvironment
import java.io.IOException
import java.net.ServerSocket

/**
 * One request through HttpApiManager (stack A) and ServerRequests (stack B) to the stand-in server:
 * success, a server error code, the forced-logout code and a network failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class NetworkStacksTest {
    private lateinit var app: BaseApp

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as BaseApp
        StandinEnvironment.start(app)
        // as after the app restarts with the saved environment
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl())
    }

    private fun deadUrl(): String = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/mobileserver/" }

    /** Runs a stack A call and waits on the main looper for its answer or error. */
    private fun <T : Any> awaitA(call: (BaseCallbackObserver<T>) -> Unit): Pair<T?, Throwable?> {
        var result: Pair<T?, Throwable?>? = null
        call(object : BaseCallbackObserver<T>(app) {
            override fun onNext(t: T) {
                result = Pair(t, null)
            }

            override fun onError(e: Throwable) {
                result = Pair(null, e)
            }
        })
        MerchantSession.await { result != null }
        return result!!
    }

    @Test
    fun stackAMapsAnswers() {
        val flags = awaitA<FuncAuthEntity> { HttpApiManager.getInstance().getFuncAuth(FuncAuthParam("", ""), it) }
        assertEquals("Y", flags.first!!.doubleCheck)

        val param = LogoutParam()
        param.smsCode = "123456"
        val cancel = awaitA<ResponseBean<*>> {
            HttpApiManager.getInstance().apiService.logout(param.toRequestBody("logoutHandle", false)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(it)
        }
        assertEquals("0001", cancel.first!!.code)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.talnerel.wallet.activity.login.NewLoginActivity",
            shadowOf(app).nextStartedActivity.component!!.className)

        HttpApiManager.getInstance().init(app, deadUrl(), deadUrl())
        val failed = awaitA<FuncAuthEntity> { HttpApiManager.getInstance().getFuncAuth(FuncAuthParam("", ""), it) }
        assertTrue(failed.second is IOException)
    }

    @Test
    fun stackBMapsAnswers() {
        val url = UrlUtils.getBaseUrl(app)
        val ok = Gson().fromJson(ServerRequests.loginUser(app, url, "13800000001", "abc12345", "pwd", null, false),
            HttpClientBean::class.java)
        assertEquals("00", ok.code)
        assertNotNull(ok.loginKey)
        assertEquals(2, Gson().fromJson(ok.mobileData, LoginMobileDataBean::class.java).customerList.size)

        val wrong = Gson().fromJson(ServerRequests.loginUser(app, url, "13800000001", "wrong99", "pwd", null, false),
            HttpClientBean::class.java)
        assertEquals("01", wrong.code)
        assertTrue(wrong.mobileData.contains("errorMessage"))

        UserInfoUtils.setUserLogined(true)
        val expired = Gson().fromJson(ServerRequests.selectCustomer(app, url, "13800000001", "stale", "M8000000100"),
            HttpClientBean::class.java)
        assertEquals("0001", expired.code)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!UserInfoUtils.isUserLogined(app))

        try {
            ServerRequests.loginUser(app, deadUrl() + "requestHandleController.action", "13800000001", "abc12345", "pwd", null, false)
            throw AssertionError("no network failure")
        } catch (e: IOException) {
            // the callers show their request-failed message
        }
    }
}
