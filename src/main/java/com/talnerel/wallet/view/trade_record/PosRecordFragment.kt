/*
 * Shows a paged list of card-swipe trade records for a chosen date range, each row labelled by
 * trade status and, for insured successful trades, a claims line. Refresh and load-more gestures
 * call loadData, which sets page and asks the view model. The posOrderLiveData observer reads that
 * same page field to decide whether to replace or append rows, so page is state shared between
 * each request and its result. The date range comes back from a filter screen started with request
 * code 100, and onActivityResult then reloads from page 1. Tapping a row opens a detail screen
 * with that row's bean.
 */
package com.talnerel.wallet.view.trade_record

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.MessageUtils
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.InsuranceStatus
import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean
import com.talnerel.wallet.databinding.FragmentQrcodeCollectionBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DateUtil
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.view.NewMakeCollectionsFilterActivity
import com.talnerel.wallet.viewmodel.PosRecordViewModel
import app.util.parseState as observeResult
import java.io.Serializable

class PosRecordFragment : BaseFragment<PosRecordViewModel, FragmentQrcodeCollectionBinding>() {

    /**
     * startTime and endTime both start at today's date and change only in onActivityResult; every
     * request sends them, and they are passed to the filter screen so it opens on the current
     * range.
     */
    var startTime: String = DateUtil.getCurrentDate()
        private set
    var endTime: String = DateUtil.getCurrentDate()
        private set
    /**
     * Page number of the most recent request; the observer compares it with 1 to choose between
     * replacing and appending, so it must not change between a request and its result.
     */
    var page = 1
        private set

    /**
     * Created lazily on first access, which happens in initView when it is set on the
     * RecyclerView.
     */
    val adapter: BaseRecyclerAdapter<SwipeCardTradeRecorderBean> by lazy {
        object : BaseRecyclerAdapter<SwipeCardTradeRecorderBean>(R.layout.item_swipe_card_order) {
            override fun bindItem(holder: SmartViewHolder?, item: SwipeCardTradeRecorderBean?, position: Int) {
                holder?.setImage(R.id.item_swipe_card_order_type_iv, R.mipmap.icon_record_card)
                holder?.setText(R.id.item_swipe_card_order_no_tv, "刷卡-" + item?.cardNo)
                holder?.setText(R.id.item_swipe_card_order_amount_tv, WalletUtils.formatAmount(item?.amount))
                holder?.setText(R.id.item_swipe_card_order_time_tv, item?.transTime)
                // state starts as the raw status code and is replaced by a localized label for
                // known codes; for example "SETTLED" gets the same succeeded label and green color
                // as "SUCCESS".
                var state: String? = item?.status
                var color = R.color.green
                // isOk becomes true only for SUCCESS and SETTLED, and it gates the insurance block
                // below.
                var isOk = false
                if ("SUCCESS" == state || "SETTLED" == state) {
                    state = getString(R.string.trade_status_succeed)
                    isOk = true
                    color = R.color.green
                } else if ("INIT" == state) {
                    state = getString(R.string.trade_status_init)
                    isOk = false
                    color = R.color.blue_007acc
                } else if ("TRADINGFAIL" == state) {
                    state = getString(R.string.trade_status_fail)
                    isOk = false
                    color = R.color.blue_007acc
                } else if ("REFUNDING" == state) {
                    state = getString(R.string.trade_status_refunding)
                } else if ("REFUNDSUC" == state) {
                    state = getString(R.string.trade_status_refundsuc)
                } else if ("REFUNDFAIL" == state) {
                    state = getString(R.string.trade_status_refundfail)
                    color = R.color.blue_007acc
                } else if ("REPEAL" == state) {
                    state = getString(R.string.trade_status_repeal)
                    color = R.color.blue_007acc
                } else if ("AUTHORIZED" == state) {
                    state = getString(R.string.trade_details_status_authorized)
                    color = R.color.blue_007acc
                } else if ("REVERSALED" == state) {
                    state = getString(R.string.trade_details_status_reversaled)
                    color = R.color.blue_007acc
                } else {
                    // unknown status: show it as is, without a color
                    color = 0
                }
                holder?.setText(R.id.item_swipe_card_order_state_tv, state)
                if (color != 0) {
                    holder?.setTextColor(R.id.item_swipe_card_order_state_tv, color)
                }
                val isInsured = item?.isInsured
                // The insurance row shows only when isInsured is exactly "Y" and the trade
                // succeeded, so an insured INIT trade still hides it.
                if (!isInsured.isNullOrEmpty() && "Y" == isInsured && isOk) {
                    holder?.findView<View>(R.id.isInsured)?.setVisibility(View.VISIBLE)
                    val claimsAmount = item?.claimsAmount
                    // The claims text is set only when claimsAmount is non-null.
                    if (claimsAmount != null) {
                        holder?.setText(R.id.tv_current_money, getString(R.string.claims) + WalletUtils.formatAmount(claimsAmount))
                    }
                    val insuranceStatus = item?.insuranceStatus
                    if (!insuranceStatus.isNullOrEmpty()) {
                        // The SUCCESS label only for a status equal to SUCCESS by name; any other empties it.
                        val status = if (InsuranceStatus.SUCCESS.name == insuranceStatus) InsuranceStatus.SUCCESS.getName() else ""
                        holder?.setTextColor(R.id.tv_insurance_status, R.color.green_06aa4a)
                        holder?.setText(R.id.tv_insurance_status, status)
                    }
                } else {
                    holder?.findView<View>(R.id.isInsured)?.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * init true resets to page 1 for a refresh or a new date range, and false moves to the next
     * page; page is changed before the request so the observer sees the page that was asked for.
     */
    private fun loadData(init: Boolean) {
        if (init) {
            page = 1
        } else {
            page++
        }

        mViewModel.requestPosSlotCardRecord(page, startTime = startTime, endTime = endTime)
    }

    override fun layoutId() = R.layout.fragment_qrcode_collection

    override fun lazyLoadData() {
        // autoRefresh fires onRefresh, so the first load goes through the same listener path as a
        // pull-to-refresh.
        mDatabind.refreshLayout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The label starts at today's date to match the startTime and endTime defaults.
        mDatabind.tvDate.text = DateUtil.getCurrentDate()
        mDatabind.tvDate.clickWithTrigger {
            val intent = Intent(context, NewMakeCollectionsFilterActivity::class.java).apply {
                putExtra("startTime", startTime)
                putExtra("endTime", endTime)
            }
            // Request code 100 must match the check in onActivityResult.
            this@PosRecordFragment.startActivityForResult(intent, 100)
        }
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(context)
        mDatabind.recyclerView.adapter = adapter
        mDatabind.refreshLayout.setEnableRefresh(true)
        mDatabind.refreshLayout.setEnableLoadMore(true)
        // onLoadMore loads the next page and onRefresh reloads from page 1.
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

        })
        mViewModel.posOrderLiveData.observe(this) { result ->
            observeResult(result, onSuccess = { data ->
                val json = Gson().toJson(data)
                val tradeHistoryList = data.orders
                val isEmpty = tradeHistoryList == null || tradeHistoryList.isEmpty()
                if (isEmpty && page == 1) {
                    // The empty view replaces the list only when the first page has no orders; an
                    // empty later page keeps the list visible.
                    mDatabind.emptyView.visibility = View.VISIBLE
                    mDatabind.refreshLayout.visibility = View.GONE
                } else {
                    mDatabind.emptyView.visibility = View.GONE
                    mDatabind.refreshLayout.visibility = View.VISIBLE
                }
                tradeHistoryList?.let {
                    // Page 1 replaces the rows and turns load-more back on, since an earlier
                    // finishLoadMoreWithNoMoreData would otherwise keep it off.
                    if (page == 1) {
                        adapter.refresh(it)
                        mDatabind.refreshLayout.finishRefresh()
                        mDatabind.refreshLayout.setEnableLoadMore(true)
                    } else {
                        adapter.loadMore(it)
                        mDatabind.refreshLayout.finishLoadMore()
                    }
                    if (it.size < 10) {//最后一次返回数量小于一页最大条目，设置加载不了更多
                        mDatabind.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            }, onError = {
                MessageUtils.showToast(context, it.errorMsg)
                if (page == 1) {
                    // A failed refresh leaves page at 1; a failed load-more decrements page so the
                    // next attempt asks for the same page again.
                    mDatabind.refreshLayout.finishRefresh(false)
                } else {
                    page--
                    mDatabind.refreshLayout.finishLoadMore(false)
                }
            })
        }

        adapter.setOnItemClickListener { adapterView, view, i, l ->
            val intent = Intent(context, PosRecordDetailActivity::class.java)
            val trbean = adapter.getItem(i)
            // If the item is not a SwipeCardTradeRecorderBean, the detail screen still opens but
            // without the "trbean" extra.
            if (trbean is SwipeCardTradeRecorderBean) {
                intent.putExtra("trbean", trbean as Serializable)
            }
            context?.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && data != null) {
            // The "startTime" and "endTime" keys match the extras put before the filter screen was
            // started.
            startTime = data.getStringExtra("startTime")!!
            endTime = data.getStringExtra("endTime")!!
            // A single day shows one date; a range joins both with the R.string.and text, e.g.
            // start A and end B gives A + and-text + B.
            mDatabind.tvDate.text = if (startTime == endTime)
                startTime
            else
                startTime + getString(R.string.and) + endTime
            // Restarts from page 1 so the new range replaces the old rows.
            loadData(true)
        }
    }
}
