/*
 * Carries a failed request's error as a user-facing message, a numeric code, a string code and a
 * separate log text. Both constructors fill every field, and toString prints all four.
 */
package com.talnerel.lib_mvvm.network

/**
 * @description: 异常
 */

class AppException : Exception {

    var errorMsg: String

    var errCode: Int

    /**
     * 用于记录日志的错误信息
     */
    var errorLog: String?

    var errCodeStr = "-1"

    @JvmOverloads
    constructor(
            errCode: Int,
            errorMsg: String?,
            errorLog: String? = "",
            errCodeStr: String = "-1"
    ) : super(errorMsg) {
        this.errorMsg = errorMsg ?: "请求失败，请稍后再试"
        this.errCode = errCode
        // Only an explicit null falls back to errorMsg. The default empty string is kept, so
        // AppException(500, null) gets the fallback message and an empty log.
        this.errorLog = errorLog ?: this.errorMsg
        this.errCodeStr = errCodeStr
    }

    /**
     * Here errCodeStr stays "-1", and the Exception message is null because super() receives no
     * text.
     */
    constructor(error: Error, e: Throwable?) : super() {
        errCode = error.key
        errorMsg = error.value
        errorLog = e?.message
    }

    override fun toString(): String {
        return "AppException(errorMsg='$errorMsg', errCode=$errCode, errCodeStr='$errCodeStr', errorLog=$errorLog)"
    }

}
