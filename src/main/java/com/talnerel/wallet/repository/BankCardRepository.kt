/*
 * Builds encrypted form requests for settlement-account endpoints: each method starts from
 * getBaseParams, adds its fields, passes the map through encryptParams and sends the built body
 * through WalletApiProvider.getApi(). submitBankCard also picks one of four endpoints from its
 * flags.
 */
package com.talnerel.wallet.repository

import android.text.TextUtils
import com.talnerel.base.BaseApp
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.WalletApiProvider
import com.talnerel.wallet.model.OpeningPlaces

class BankCardRepository : BaseRepository() {

    /**
     * 提交结算账户
     */
    suspend fun submitBankCard(
        phone: String, account_id: String, bank_number: String, bank_province: String, bank_city: String,
        bank_name: String, bankAccountCardFrontPictureBase64: String?, bankStage: String,
        isModify: Boolean, isNew: Boolean, isEdit: Boolean, code: String?
    ): ApiResponse<Any> {
        val params = getBaseParams()
        params["phoneNo"] = phone
        params["bankAccountNo"] = account_id
        params["bankCode"] = bank_number
        params["province"] = bank_province
        params["city"] = bank_city
        params["openBankName"] = bank_name
        // Only the plain submission and the modify path send the card-validation stage. New and
        // edited accounts send the holder's real name read from UserInfoUtils instead, and only an
        // edit adds the code.
        if (!isNew && !isEdit) {
            params["isValidateCardNo"] = bankStage
        } else {
            val contactName = UserInfoUtils.getRealPersonalName(BaseApp.getAppContext())
            params["bankAccountName"] = contactName
            if (isEdit) {
                params["code"] = code
            }
        }
        // the card picture is excluded from encryption and added to the form separately
        params["noEncryptKey"] = "settleCardPic"
        val builder = encryptParams(params)
        // The picture is added only when it is non-null and non-empty, so an empty string leaves
        // the field out of the form.
        bankAccountCardFrontPictureBase64?.let {
            if (!TextUtils.isEmpty(it)) {
                builder.add("settleCardPic", it)
            }
        }

        // isNew is checked first, then isEdit, then isModify, and with all three false the card
        // goes to debit-card authentication. Example: isNew=false, isEdit=true, isModify=true
        // calls editSettleAccount.
        return if (isNew) {
            WalletApiProvider.getApi().addSettleAccount(builder.build())
        } else {
            WalletApiProvider.getApi().run {
                when {
                    isEdit -> editSettleAccount(builder.build())
                    isModify -> updateSettleAccount(builder.build())
                    else -> submitDebitCardAuth(builder.build())
                }
            }
        }
    }

    /**
     * 查询开户点信息集
     */
    suspend fun queryOpeningPlaces(): ApiResponse<OpeningPlaces> {
        // With no field of its own, this request carries only the base parameters.
        val builder = encryptParams(getBaseParams())
        return WalletApiProvider.getApi().fetchAllProvinces(builder.build())
    }

    suspend fun queryOpeningPlacesByCode(code: String): ApiResponse<OpeningPlaces> {
        val params = getBaseParams()
        params["code"] = code
        val builder = encryptParams(params)
        return WalletApiProvider.getApi().fetchCitiesByCode(builder.build())
    }
}
