/*
 * Sends identity-card and merchant picture data for verification. Both methods start from the base
 * parameters plus the stored merKey and add their optional text fields. They then list in
 * noEncryptKey the names of the non-empty picture fields and encrypt that map. Only after that do
 * they add the picture paths straight to the returned builder, then build and send the request.
 */
package com.talnerel.wallet.repository

import android.text.TextUtils
import com.talnerel.base.BaseApp
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.apiService
import com.talnerel.wallet.model.IdAuthPicResult

class WalletRepository : BaseRepository() {
    suspend fun authIdcardPic(
        idFrontPicPath: String?, idBackPicPath: String?, idHandPicPath: String?,
        address: String?, legalPerson: String?, identityNo: String?, startDate: String?,
        endDate: String?, organ: String?, adCode: String?, currentPage: String?
    ): ApiResponse<IdAuthPicResult> {
        val params = getBaseParams()
        val merKey = UserInfoUtils.getMerKey(BaseApp.getAppContext())
        params.put("merKey", merKey)
        // Each text field is skipped only when null, so an empty string is still sent.
        address?.let {
            params.put("address", it)
        }
        legalPerson?.let {
            params.put("legalPerson", it)
        }
        identityNo?.let {
            params.put("identityNo", it)
        }
        startDate?.let {
            params.put("startDate", it)
        }
        endDate?.let {
            params.put("endDate", it)
        }
        organ?.let {
            params.put("organ", it)
        }
        adCode?.let {
            params.put("adCode", it)
        }
        // currentPage is put without a null check.
        params.put("currentPage", currentPage)
        // noEncryptKey names each non-empty picture in front, back, hand order, each followed by a
        // comma. With only front and hand pictures it becomes idFrontPic,idHandPic, and with none
        // it is empty.
        val noEncryptKey = StringBuffer()
        if (!TextUtils.isEmpty(idFrontPicPath)) {
            noEncryptKey.append("idFrontPic,")
        }
        if (!TextUtils.isEmpty(idBackPicPath)) {
            noEncryptKey.append("idBackPic,")
        }
        if (!TextUtils.isEmpty(idHandPicPath)) {
            noEncryptKey.append("idHandPic,")
        }
        params.put("noEncryptKey", noEncryptKey.toString())
        val formBody = encryptParams(params)
        // Picture paths are added after encryptParams, so they join the form outside the encrypted
        // map.
        idFrontPicPath?.let {
            formBody.add("idFrontPic", it)
        }
        idBackPicPath?.let {
            formBody.add("idBackPic", it)
        }
        idHandPicPath?.let {
            formBody.add("idHandPic", it)
        }
        val request = formBody.build()
        return apiService.submitIdAuth(request)
    }

    suspend fun uploadImage(
        pic04Path: String?, pic05Path: String?, pic06Path: String?, settleCardPicPath: String?,
        startDate: String?, endDate: String?, organ: String?
    ): ApiResponse<Any> {
        val params = getBaseParams()
        val merKey = UserInfoUtils.getMerKey(BaseApp.getAppContext())
        params.put("merKey", merKey)
        // authType is always the fixed value idendityPic for this call.
        params.put("authType", "idendityPic")
        // Unlike authIdcardPic, dates and organ are left out when empty as well as when null.
        startDate?.let {
            if (!TextUtils.isEmpty(it)) {
                params.put("startDate", it)
            }
        }
        endDate?.let {
            if (!TextUtils.isEmpty(it)) {
                params.put("endDate", it)
            }
        }
        organ?.let {
            if (!TextUtils.isEmpty(it)) {
                params.put("organ", it)
            }
        }
        // Uses the same listing for the four pictures, so with only pic_05 and the settlement card
        // it reads pic_05,settleCardPic, .
        val noEncryptKey = StringBuffer()
        if (!TextUtils.isEmpty(pic04Path)) {
            noEncryptKey.append("pic_04,")
        }
        if (!TextUtils.isEmpty(pic05Path)) {
            noEncryptKey.append("pic_05,")
        }
        if (!TextUtils.isEmpty(pic06Path)) {
            noEncryptKey.append("pic_06,")
        }
        if (!TextUtils.isEmpty(settleCardPicPath)) {
            noEncryptKey.append("settleCardPic,")
        }
        params.put("noEncryptKey", noEncryptKey.toString())
        val formBody = encryptParams(params)
        // As in authIdcardPic, the pictures go onto the builder only after the parameter map has
        // been encrypted.
        pic04Path?.let {
            formBody.add("pic_04", it)
        }
        pic05Path?.let {
            formBody.add("pic_05", it)
        }
        pic06Path?.let {
            formBody.add("pic_06", it)
        }
        settleCardPicPath?.let {
            formBody.add("settleCardPic", it)
        }
        val request = formBody.build()
        return apiService.updateCustomerAuth(request)
    }
}
