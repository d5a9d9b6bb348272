/*
 * Applies one successfully loaded page to the fragment. It toggles the empty view, then replaces
 * the adapter data on page 1 or appends it on later pages. It finishes the matching refresh or
 * load-more.
 */
package com.talnerel.wallet.view.trade_record

import android.view.View
import com.google.gson.Gson
import com.talnerel.wallet.bean.QuickRecordBean

class QuickRecordListHandler(private val fragment: QuickRecordFragment) :
    (List<QuickRecordBean>) -> Unit {
    override fun invoke(data: List<QuickRecordBean>) {
        Gson().toJson(data)

        // The empty view shows only for an empty first page; an empty later page keeps the list
        // visible.
        if (data.isEmpty() && fragment.pageNo == 1) {
            fragment.mDatabind.emptyContainer.visibility = View.VISIBLE
            fragment.mDatabind.smartRefreshLayout.visibility = View.GONE
        } else {
            fragment.mDatabind.emptyContainer.visibility = View.GONE
            fragment.mDatabind.smartRefreshLayout.visibility = View.VISIBLE
        }
        if (fragment.pageNo == 1) {
            fragment.adapter.refresh(data)
            fragment.mDatabind.smartRefreshLayout.finishRefresh()
            // Load-more is turned back on here because an earlier short page may have ended it.
            fragment.mDatabind.smartRefreshLayout.setEnableLoadMore(true)
        } else {
            fragment.adapter.addData(data)
            fragment.mDatabind.smartRefreshLayout.finishLoadMore()
        }

        // fewer than a full page means there is nothing more to load
        if (data.size < 10) {
            // A page of fewer than 10 items ends load-more. For example, 7 items on page 2 stop
            // further paging until the next refresh.
            fragment.mDatabind.smartRefreshLayout.finishLoadMoreWithNoMoreData()
        }


    }
}
