/*
 * Lists QR-code trade records for a date range, one page at a time, with pull-to-refresh and
 * load-more. loadPage sets pageNo and then asks DebitCardRecordViewModel for that page. The
 * observer on unionPayRecordLiveData reads the same pageNo to decide whether to replace or append
 * rows, so pageNo must still hold the number of the page being answered. The range starts at
 * today's date and changes only when the filter activity, opened with request code 100, returns
 * new dates; that triggers a reload from page 1. Tapping a row opens the detail screen with that
 * trade.
 */
package com.talnerel.wallet.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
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
import com.talnerel.wallet.bean.QRTradeBean
import com.talnerel.wallet.databinding.FragmentQrcodeCollectionBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DateUtil
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.view.NewMakeCollectionsFilterActivity
import com.talnerel.wallet.view.QRCodeCollectionDetailActivity
import com.talnerel.wallet.viewmodel.DebitCardRecordViewModel
import app.util.parseState as processResult

/**
 *  云闪付记录
 */
class QRCodeCollectionFragment :
    BaseFragment<DebitCardRecordViewModel, FragmentQrcodeCollectionBinding>() {

    /**
     * Both bounds start at the current date, so the first load covers one day; only
     * onActivityResult changes them.
     */
    var startTime: String = DateUtil.getCurrentDate()
        private set
    var endTime: String = DateUtil.getCurrentDate()
        private set

    /**
     * A 1-based number for the page last requested, written by loadPage and read by the result
     * observer.
     */
    var pageNo: Int = 1
        private set

    override fun layoutId() = R.layout.fragment_qrcode_collection

    override fun initView(savedInstanceState: Bundle?) {
        // The label starts with today's date to match the default startTime and endTime.
        mDatabind.tvDate.text = DateUtil.getCurrentDate()
        mDatabind.tvDate.clickWithTrigger {
            val intent = Intent(context, NewMakeCollectionsFilterActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            // Request code 100 must match the check in onActivityResult; the current range is
            // passed so the filter can start from it.
            this@QRCodeCollectionFragment.startActivityForResult(intent, 100)
        }
        //初始化刷新布局
        mDatabind.rvList.layoutManager = LinearLayoutManager(context)
        mDatabind.rvList.adapter = adapter
        mDatabind.refreshLayout.setEnableRefresh(true)
        mDatabind.refreshLayout.setEnableLoadMore(true)
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadPage(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadPage(false)
            }
        })

        mViewModel.unionPayRecordLiveData.observe(this) { result ->

            processResult(result, {
                Gson().toJson(it)
                // The empty view replaces the list only when page 1 is empty; an empty later page
                // leaves the list showing.
                if ((it.pageData.isNullOrEmpty()) && pageNo == 1) {
                    mDatabind.layoutEmpty.visibility = View.VISIBLE
                    mDatabind.refreshLayout.visibility = View.GONE
                } else {
                    mDatabind.layoutEmpty.visibility = View.GONE
                    mDatabind.refreshLayout.visibility = View.VISIBLE
                }
                // Page 1 replaces the rows and turns load-more back on; later pages are appended
                // and only the load-more indicator is closed.
                if (pageNo == 1) {
                    adapter.refresh(it.pageData)
                    mDatabind.refreshLayout.finishRefresh()
                    mDatabind.refreshLayout.setEnableLoadMore(true)
                } else {
                    adapter.loadMore(it.pageData)
                    mDatabind.refreshLayout.finishLoadMore()
                }
                val pageInfo = it.pageInfo
                // This is an exact match: with totalNumberOfPages 3, load-more stays open after
                // page 2 and the footer shows no more data once page 3 has loaded.
                if (pageInfo.totalNumberOfPages == pageNo) {
                    mDatabind.refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, {
                // A failed load-more steps pageNo back, so the next load-more asks for the same
                // page again.
                if (pageNo > 1) {
                    pageNo--
                    mDatabind.refreshLayout.finishLoadMore(false)
                }
                // Every failure closes the refresh indicator and shows the server's errorMsg as a
                // toast.
                mDatabind.refreshLayout.finishRefresh()
                MessageUtils.showToast(context, it.errorMsg)
            })
        }

        adapter.setOnItemClickListener { parent, view, position, id ->
            onItemClick(parent, view, position, id)
        }
    }

    override fun lazyLoadData() {
        // autoRefresh fires onRefresh, so the first load goes through loadPage(true) just like a
        // pull.
        mDatabind.refreshLayout.autoRefresh()
    }

    private fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val intent = Intent(context, QRCodeCollectionDetailActivity::class.java)
        // The clicked position selects the adapter item; only a QRTradeBean is attached under the
        // key "QRTradeBean", and the detail activity starts either way.
        val item = adapter.getItem(position)
        if (item is QRTradeBean) {
            intent.putExtra("QRTradeBean", item)
        }
        startActivity(intent)
    }

    val adapter: BaseRecyclerAdapter<QRTradeBean> by lazy {
        object : BaseRecyclerAdapter<QRTradeBean>(R.layout.item_qr_code) {
            override fun bindItem(holder: SmartViewHolder?, model: QRTradeBean, position: Int) {
                // The view with id tv_title gets a fixed image, not text.
                holder?.setImage(R.id.tv_title, R.mipmap.qrcode_quick_pass_title2)
                holder?.setText(R.id.tv_receipt_amount, model.amount)
                holder?.setText(R.id.tv_subtitle, "二维码-${model.cardNo}")
                holder?.setText(R.id.tv_time, model.transTime)
                // 交易状态
                val str: String?
                var color: Int? = null
                // Set only by the success statuses; the insurance section below can appear only
                // when it is true.
                var isAmountClaim = false
                // Maps the status to a label and a colour, for example "SETTLED" gives the success
                // string, grayish_blue and a possible claim. An unknown status shows its raw text
                // and leaves color null.
                when (val tradeStatus = model.status) {
                    "SUCCESS", "SETTLED" -> {
                        str = context?.getString(R.string.transaction_success)
                        color = R.color.grayish_blue
                        isAmountClaim = true
                    }
                    "INIT" -> { // 支付中
                        str = context?.getString(R.string.transaction_paying)
                        color = R.color.blue
                    }
                    "CLOSE" -> { // 交易已关闭
                        str = context?.getString(R.string.transaction_close)
                        color = R.color.blue
                    }
                    "FAIL", "TRADINGFAIL" -> { // 交易失败
                        str = context?.getString(R.string.transaction_failed)
                        color = R.color.blue
                    }
                    "PROCESSING" -> { // 处理中
                        str = context?.getString(R.string.transaction_processing)
                        color = R.color.grayish_blue
                    }
                    else -> {
                        str = tradeStatus
                    }
                }
                // When color is null, the text colour of tv_remarks is not changed.
                if (color != null) {
                    holder?.setTextColorRes(R.id.tv_remarks, color)
                }
                // 交易状态
                holder?.setText(R.id.tv_remarks, str)
                val item = model.isInsured
                // The insurance container shows only when isInsured is "Y" and the trade
                // succeeded; every other case hides it.
                if (!item.isNullOrEmpty() && "Y" == item) { // 保险状态显示
                    if (isAmountClaim) {
                        holder?.findView<View>(R.id.container_insured)?.visibility = View.VISIBLE
                        // The allowance line is written only when claimsAmount is present; it is
                        // formatted by WalletUtils and placed after the allowance_fee string.
                        if (model.claimsAmount != null) {
                            holder?.setText(
                                R.id.tv_allowance_fee,
                                getString(R.string.allowance_fee) + WalletUtils.formatAmount(model.claimsAmount)
                            )
                        }
                        val insuredStatus = model.insuranceStatus
                        // A null or empty insuranceStatus leaves tv_compensate untouched.
                        if (!insuredStatus.isNullOrEmpty()) {
                            // A non-empty insuranceStatus shows the SUCCESS label only when it
                            // equals SUCCESS by name; any other status empties it.
                            val string = if (InsuranceStatus.SUCCESS.name == insuredStatus) InsuranceStatus.SUCCESS.getName() else ""
                            holder?.setTextColorRes(R.id.tv_compensate, R.color.text_blue)
                            holder?.setText(R.id.tv_compensate, string)
                        }
                    } else {
                        // 不显示
                        holder?.findView<View>(R.id.container_insured)?.visibility = View.GONE
                    }
                } else {
                    // 不显示
                    holder?.findView<View>(R.id.container_insured)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A refresh resets to page 1, and load-more moves forward one page before the request. For
     * example, after pages 1 and 2, load-more asks for 3; if that fails, the observer steps back
     * to 2.
     */
    private fun loadPage(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
        } else {
            pageNo++
        }
        mViewModel.requestUnionPayRecord(pageNo, startTime = startTime, endTime = endTime)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            data?.let {
                // Both extras must be present in the returned Intent; a null Intent skips the
                // whole update.
                startTime = it.getStringExtra("startTime")!!
                endTime = it.getStringExtra("endTime")!!
                // Equal dates show a single date; otherwise the label is the start date, the
                // rate_conversion string, then the end date.
                val str = if (startTime == endTime) startTime else "$startTime${getString(R.string.rate_conversion)}$endTime"
                mDatabind.tvDate.text = str
                // A new range always reloads from page 1.
                loadPage(true)
            }
        }
    }
}
