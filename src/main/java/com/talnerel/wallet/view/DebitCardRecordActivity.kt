/*
 * Shows a paged list of remit records for a date range and lets the user change that range or open
 * a record. Pull-to-refresh calls fetchRecords(true) and load-more calls fetchRecords(false); each
 * sets pageNum and asks the view model for that page with startTime and endTime. The observer in
 * createObserver reads the same pageNum when the result arrives, to decide whether to replace or
 * append rows and which refresh state to close. The range is picked in
 * NewMakeCollectionsFilterActivity under request code 100, and its result updates startTime and
 * endTime and starts a new refresh.
 */
package com.talnerel.wallet.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.MessageUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.RemitRecorderBean
import com.talnerel.wallet.databinding.ActivityDebitcardrecordBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DateUtil
import com.talnerel.wallet.viewmodel.DebitCardRecordViewModel
import app.util.parseState as handleResult
import java.io.Serializable

class DebitCardRecordActivity : BaseActivity<DebitCardRecordViewModel, ActivityDebitcardrecordBinding>() {

    /**
     * Both bounds start as today's date from DateUtil, so the first load covers only the current
     * day until a range is picked.
     */
    private var startTime = DateUtil.getCurrentDate()
    private var endTime = DateUtil.getCurrentDate()
    /**
     * One-based page that fetchRecords sets before each request and the observer reads back, so it
     * must still match the request in flight; e.g. after two load-mores it is 3, and if that load
     * fails it drops back to 2.
     */
    var pageNum = 1
        private set
    val adapter:BaseRecyclerAdapter<RemitRecorderBean> by lazy {
        object : BaseRecyclerAdapter<RemitRecorderBean>(R.layout.adapter_debitcardrecorditem) {
            override fun onBindItem(holder: SmartViewHolder?,
                                           item: RemitRecorderBean, position: Int) {
                holder?.setText(R.id.tv_title,getString(R.string.remit_debitcard,item.bank_account_no))
                holder?.setText(R.id.tv_time,item.last_modify_time)
                holder?.setText(R.id.tv_money,item.remit_amount)
                // A status of "0" gets the order_pending color; any other value gets cfb4a58.
                if("0"==item.status){
                    holder?.setTextColor(R.id.tv_status,R.color.order_pending)
                }else{
                    holder?.setTextColor(R.id.tv_status,R.color.cfb4a58)
                }
                holder?.setText(R.id.tv_status,item.statusDesc)
            }
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The date text and the header's right text both open the same filter screen.
        mDatabind.cTimer.clickWithTrigger {
            launchDateFilter()
        }
        // Until a range is chosen this shows only today's date; onActivityResult replaces it with
        // the start and end text.
        mDatabind.cTimer.setText(DateUtil.getCurrentDate())
        mDatabind.apply {
            head.rightTv.text=getString(R.string.filterTime)
            head.visibility=View.VISIBLE
            listRecycerview.apply {
                layoutManager=LinearLayoutManager(this@DebitCardRecordActivity)
                adapter=this@DebitCardRecordActivity.adapter
            }
        }

         mDatabind.refreshLayout.apply {
             setEnableLoadMore(true)
             setEnableRefresh(true)
             setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                 override fun onLoadMore(refreshLayout: RefreshLayout) {
                     fetchRecords(false)
                 }

                 override fun onRefresh(refreshLayout: RefreshLayout) {
                     fetchRecords(true)
                 }

             })
         }
        mDatabind.head.rightTv.clickWithTrigger{
            launchDateFilter()
        }
        adapter.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this, DebitCardRecordDetailActivity::class.java)
            // The record is only attached when the row item is a RemitRecorderBean; the detail
            // screen reads it back under the same "RemitRecorderBean" key.
            val item = adapter.getItem(position)
            if (item is RemitRecorderBean) {
                intent.putExtra("RemitRecorderBean", item as Serializable?)
            }
            startActivity(intent)
        }
        // Starting a refresh here loads page 1 through onRefresh and fetchRecords(true).
        mDatabind.refreshLayout.autoRefresh()
    }

    override fun createObserver() {
        mViewModel.recordLiveData.observe(this, Observer {
            // The first block handles a returned list of records and the second handles a failure
            // carrying errorMsg.
            handleResult(it,{
                 val gson = Gson()
                 var json: String = gson.toJson(it)
                   // The empty view only replaces the list when the first page is empty; an empty
                   // later page keeps the rows already shown.
                   if(it.isEmpty()&&pageNum==1){
                       mDatabind.llNodata.visibility= View.VISIBLE
                       mDatabind.refreshLayout.visibility=View.GONE
                   }else{
                       mDatabind.llNodata.visibility= View.GONE
                       mDatabind.refreshLayout.visibility=View.VISIBLE
                   }
                    // Page 1 replaces all rows and turns load-more back on, since an earlier short
                    // page may have marked the list as having no more data.
                    if(pageNum==1){
                        adapter.setData(it)
                        mDatabind.refreshLayout.finishRefresh()
                        mDatabind.refreshLayout.setEnableLoadMore(true)
                    }else{
                        adapter.addData(it)
                        mDatabind.refreshLayout.finishLoadMore()
                    }
                    // A page of fewer than 10 items is taken as the last one; e.g. 7 rows on page
                    // 3 stop load-more until the next refresh turns it back on.
                    if(it.size<10){
                        mDatabind.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
            },{
                if(pageNum==1){
                    mDatabind.refreshLayout.finishRefresh()
                }else{
                    // Undoing the increment makes the next load-more ask for the same page again
                    // instead of skipping one.
                    pageNum-=1
                    mDatabind.refreshLayout.finishLoadMore()
                }
                MessageUtils.showToast(this,it.errorMsg)
            })
        })
    }


    private fun fetchRecords(refresh:Boolean){
        if(refresh){
             pageNum=1
        }else{
            pageNum+=1
        }
        mViewModel.requestRecord(pageNum, startTime = startTime, endTime = endTime)
    }
    override fun layoutId()= R.layout.activity_debitcardrecord

     //筛选时间段
    private fun launchDateFilter() {
        val intent = Intent(this, NewMakeCollectionsFilterActivity::class.java)
        intent.putExtra("startTime", startTime)
        intent.putExtra("endTime", endTime)
        // Request code 100 is the one matched in onActivityResult.
        startActivityForResult(intent, 100)
    }

    @Override
    override fun onResume() {
        super.onResume()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Leaving the filter screen without confirming keeps the current range and list.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                // The filter screen puts both extras whenever it returns RESULT_OK.
                startTime = data?.getStringExtra("startTime")!!
                endTime = data?.getStringExtra("endTime")!!
                // Shows the chosen range as the time_start text, the start date, the time_end text
                // and the end date.
                mDatabind?.cTimer?.text = getString(R.string.time_start) +
                        startTime + getString(R.string.time_end) + endTime
                mDatabind.refreshLayout.autoRefresh()
            }
            else -> {
            }
        }
    }
}
