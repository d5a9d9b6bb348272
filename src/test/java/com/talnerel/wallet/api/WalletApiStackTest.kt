/*
 * Logs in through ServerRequests.loginUser and stores the user id and login key. It then sends
 * requests built by a bare BaseRepository through the coroutine WalletApi and checks the code in
 * each answer. The cases run in order in one test because they share the session: the logout call
 * ends it, so the list request after it answers code 1. runBlocking gives the suspending API calls
 * a coroutine to run in.
 */
package com.talnerel.wallet.api

import app.api.ApiClientConfig
import com.google.gson.Gson
import com.talnerel.base.BaseApp
import com.talnerel.base.util.UrlUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.entity.HttpClientBean
import com.talnerel.http.request.ServerRequests
import com.talnerel.lib_mvvm.base.BaseRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.StandinEnvironment
import java.io.IOException
import java.net.ServerSocket

/**
 * One request through the coroutine WalletApi (stack C, BaseRepository's envelope) to the stand-in
 * server: success, a server error code, the forced-logout code and a network failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class WalletApiStackTest {

    @Test
    fun stackCMapsAnswers() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as BaseApp
        StandinEnvironment.start(app)
        val login = Gson().fromJson(ServerRequests.loginUser(app, UrlUtils.getBaseUrl(app), "13800000001", "abc12345",
            "pwd", null, false), HttpClientBean::class.java)
        UserInfoUtils.setUserId("13800000001")
        UserInfoUtils.setLoginKey(login.loginKey)
        // An anonymous subclass that overrides nothing, used only to reach getBaseParams and
        // encryptParams.
        val repository = object : BaseRepository() {}

        val list = WalletApiProvider.getApi().fetchCustomerList(repository.encryptParams(repository.getBaseParams()).build())
        assertEquals(0, list.code)
        assertEquals(2, list.mobileData.customerList.size)

        // The base parameters get a password and an SMS code before encryption, and the server
        // answers this register request with code 15.
        val params = repository.getBaseParams()
        params["password"] = "123456"
        params["smsCode"] = "000000"
        val weak = apiService.register(repository.encryptParams(params).build())
        assertEquals(15, weak.code)

        apiService.logout(repository.encryptParams(repository.getBaseParams()).build())
        val expired = apiService.fetchCustomerList(repository.encryptParams(repository.getBaseParams()).build())
        assertEquals(1, expired.code)

        // Binding port 0 takes a free port, and use closes the socket again, so nothing listens at
        // that URL and the request must fail. AssertionError is not an IOException, so a call that
        // returns escapes the catch and fails the test.
        val dead = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/mobileserver/" }
        try {
            ApiClientConfig.retrofit().create(WalletApi::class.java, dead).fetchCustomerList(
                repository.encryptParams(repository.getBaseParams()).build())
            throw AssertionError("no network failure")
        } catch (e: IOException) {
            assertTrue(e.message != null)
        }
    }
}
