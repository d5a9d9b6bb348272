/*
 * Prepares request bodies: an object is serialized to JSON with Gson, encrypted through
 * CodecUtils, and the ciphertext is then signed, with both results going into an OkHttp form body.
 * getBaseParams separately builds a map of the stored user identity values.
 */
package com.talnerel.lib_mvvm.base

import com.google.gson.Gson
import com.talnerel.base.crypto.CodecUtils
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.UserInfoUtils
import okhttp3.FormBody

open class BaseRepository {

    protected val testData = false

    companion object {
        private const val RSA = "RSA"
        private const val SM = "SM"
        const val SIGN_METHOD = SM
    }

    /**
     * for sm encrypt
     */
    private fun smEncrypt(any: Any):String? {
        val json = Gson().toJson(any)
        LogUtils.info("json", "length ${json.length}")
        return CodecUtils.encrypt(json)
    }

    /**
     * for sm sign
     */
    private fun smSign(content: String?): String? {
        return CodecUtils.sign(content)
    }
    /**
     * encryptParams
     */
    fun encryptParams(srcParams: Any): FormBody.Builder {
        LogUtils.debug("BaseRepository", "requestParam ${srcParams.javaClass.simpleName}")
        val encryptData = smEncrypt(srcParams)
        // Signs the ciphertext rather than the plain JSON, so encryption must run first.
        val signature = smSign(encryptData)
        return FormBody.Builder().apply {
            // The non-null assertions throw if encryption or signing returned null.
            add("encryptData", encryptData!!)
            add("signature", signature!!)
        }
    }

    fun getBaseParams(): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put("username", UserInfoUtils.getUserId())
            put("loginKey", UserInfoUtils.getLoginKey())
            put("customerNo", UserInfoUtils.getMerchantCode())
        }
    }
}
