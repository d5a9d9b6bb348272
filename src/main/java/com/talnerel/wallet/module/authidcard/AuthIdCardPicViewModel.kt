/*
 * Forwards ID card pictures, address, identity and validity fields, area code and page to
 * repository.authIdcardPic through launchRequest, with resultLiveData as result state and the
 * dialog flag set.
 */
package com.talnerel.wallet.module.authidcard

import androidx.lifecycle.MutableLiveData
import app.result.Result2
import app.util.launchRequest as requestApi
import com.talnerel.lib_mvvm.base.GeneralViewModel
import com.talnerel.wallet.model.IdAuthPicResult
import com.talnerel.wallet.repository.WalletRepository

class AuthIdCardPicViewModel : GeneralViewModel<WalletRepository>() {
    private val resultLiveData = MutableLiveData<Result2<IdAuthPicResult>>()
    /**
     * Returns the mutable instance itself, the same one passed as resultState below.
     */
    fun getResultLiveData() = resultLiveData
    /**
     * Every argument but currentPage may be null; all are passed on in the same order, unchecked
     * here.
     */
    fun authIdcardPic(idFrontPic: String?,
                      idBackPic: String?,
                      idHandPic: String?,
                      address: String?,
                      legalPerson: String?,
                      identityNo: String?,
                      startDate: String?,
                      endDate: String?,
                      organ: String?,
                      adCode: String?,
                      currentPage: String) {
        requestApi(block = {
            repository.authIdcardPic(
                idFrontPic, idBackPic, idHandPic,
                address, legalPerson, identityNo,
                startDate, endDate, organ,
                adCode, currentPage
            )
        }, resultState = resultLiveData, isShowDialog = true)
    }
}
