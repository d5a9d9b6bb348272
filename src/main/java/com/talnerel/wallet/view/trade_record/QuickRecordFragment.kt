/*
 * Shows a paged list of quick and face trade records for a date range. The refresh layout calls
 * loadPage, which sets pageNo and asks the view model for that page. Results on
 * quickRecordLiveData go through handleResult to QuickRecordListHandler on success or
 * QuickRecordErrorHandler on failure. Both handlers read and change this fragment's pageNo and
 * mDatabind directly, so those members stay public. A date range picked in
 * NewMakeCollectionsFilterActivity returns through onActivityResult, replaces startTime and
 * endTime, and reloads from page 1.
 */
package com.talnerel.wallet.view.trade_record

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.parseState as handleResult
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.QuickRecordBean
import com.talnerel.wallet.databinding.FragmentQrcodeCollectionBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DateUtil
import com.talnerel.wallet.view.NewMakeCollectionsFilterActivity
import com.talnerel.wallet.viewmodel.QuickRecordViewModel

/**
 * @description: 快捷/刷脸交易记录列表，支持按日期筛选和分页加载
 */
class QuickRecordFragment : BaseFragment<QuickRecordViewModel, FragmentQrcodeCollectionBinding>() {

    /**
     * Both bounds start at the current date, so the first load covers a single day until a filter
     * result replaces them.
     */
    var startTime = DateUtil.getCurrentDate()
    var endTime = DateUtil.getCurrentDate()
    /**
     * Page 1 marks a refresh: the list handler replaces the adapter data when it sees 1 and
     * appends otherwise, and the error handler steps the number back after a failed load-more.
     */
    var pageNo = 1


    /**
     * The adapter is built lazily, on first access in initView, and the same instance is reused
     * afterwards.
     */
    val adapter: BaseRecyclerAdapter<QuickRecordBean> by lazy { QuickRecordAdapter(this) }

    override fun layoutId(): Int {
        return R.layout.fragment_qrcode_collection
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvTime.text = DateUtil.getCurrentDate()
        mDatabind.tvTime.clickWithTrigger {
            val intent = Intent(this.context, NewMakeCollectionsFilterActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            // Request code 100 is the one onActivityResult checks. The current range is sent as
            // the startTime and endTime extras.
            this@QuickRecordFragment.startActivityForResult(intent, 100)
        }


        mDatabind.recyclerView.layoutManager = LinearLayoutManager(context)
        mDatabind.recyclerView.adapter = adapter
        mDatabind.smartRefreshLayout.setEnableRefresh(true)
        mDatabind.smartRefreshLayout.setEnableLoadMore(true)
        mDatabind.smartRefreshLayout.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadPage(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadPage(false)
            }
        })

        mViewModel.quickRecordLiveData.observe(this, Observer { result ->
            handleResult(result, QuickRecordListHandler(this), QuickRecordErrorHandler(this))
        })

        adapter.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(context,QuickRecordDetailActivity::class.java)
            val bean=adapter.getItem(position )
            // Only a QuickRecordBean is attached as "trbean". The detail activity is started even
            // when nothing was attached.
            if (bean is QuickRecordBean){
                intent.putExtra("trbean", bean)
            }
            context?.startActivity(intent)

        }


    }

    /**
     * Example: starting at page 1, two load-mores request pages 2 and 3, and a refresh sets the
     * page back to 1.
     */
    private fun loadPage(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
        } else {
            pageNo += 1
        }
        mViewModel.requestQuickRecord(pageNo, startTime, endTime)
    }

    override fun lazyLoadData() {
        // autoRefresh triggers the onRefresh listener, so the first data arrives through
        // loadPage(true).
        mDatabind.smartRefreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && data != null) {
            // Both extras must be present whenever request 100 returns data; a missing one throws
            // NullPointerException.
            startTime = data.getStringExtra("startTime")!!
            endTime = data.getStringExtra("endTime")!!
            // The same start and end show as one date. Otherwise the label is start, then
            // R.string.to, then end.
            if (startTime == endTime) {
                mDatabind.tvTime.text = startTime
            } else {
                mDatabind.tvTime.text = "$startTime${getString(R.string.to)}$endTime"
            }
            loadPage(true)
        }
    }



}
