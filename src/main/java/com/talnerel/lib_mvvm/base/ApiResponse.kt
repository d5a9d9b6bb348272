/*
 * Wraps a server reply of code, message and payload and exposes them through the ApiResult
 * accessors; a code of zero is the only success.
 */
package com.talnerel.lib_mvvm.base

import com.talnerel.lib_mvvm.network.ApiResult

data class ApiResponse<T>(var code: Int, var msg: String, var mobileData: T) : ApiResult<T>() {

    companion object {

        //密码被限制
        const val CODE_PASSWORD_LIMIT = "0015"

        //登录被锁定
        const val CODE_LOGIN_LOCK = "0011"

    }

    override fun getResponseData() = mobileData
    override fun getResponseMsg() = msg
    override fun getResponseCode(): Int {
        return try {
            code
        } catch (e: Exception) {
            -1
        }
    }

    override fun getResponseCodeStr(): String {
        // Gives the code as plain text, so 15 becomes "15" with no zero padding.
        return "$code"
    }

    override fun isSuccess(): Boolean = this.code == 0

}
