package com.talnerel.wallet.view.trade_record

import com.talnerel.base.util.MessageUtils
import com.talnerel.lib_mvvm.network.AppException

class QuickRecordErrorHandler(private val fragment: QuickRecordFragment) :
    (AppException) -> Unit {
    /**
     * Reports the failure as a toast with the exception's message. The list is left unchanged;
     * the refresh or load-more is finished, and a failed load-more steps pageNo back.
     */
    override fun invoke(error: AppException) {
        MessageUtils.showToast(fragment.context, error.errorMsg)
        if (fragment.pageNo == 1) {
            fragment.mDatabind.smartRefreshLayout.finishRefresh(false)
        } else {
            fragment.pageNo--
            fragment.mDatabind.smartRefreshLayout.finishLoadMore(false)
        }
    }
}
