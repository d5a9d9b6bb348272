/*
 * Shows a list of type "02" messages for the current platform code in a pull-to-refresh list. The
 * first lazy load and every pull-to-refresh call requestMessages, and the answer comes back
 * through the view model's messageListLiveData to handleResult. handleResult stops the refresh
 * indicator, saves the first message's id as the campaign id, fills the adapter and hides the
 * empty-state view when there are messages. Load-more sends no request, so the whole list comes
 * from one call.
 */
package com.talnerel.wallet.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.FragmentSystemNotifyBinding
import com.talnerel.wallet.model.MessageBean
import com.talnerel.wallet.module.notify.NotifyManagerViewModel
import app.result.Result2 as ResultState
import app.util.parseState as processResult

/**
 * 活动消息
 */
class ActivityMessageFragment : BaseFragment<NotifyManagerViewModel, FragmentSystemNotifyBinding>() {

    /**
     * Created on first access; each MessageBean fills the title, content and create_time views of
     * an item_message_list row.
     */
    val systemMsgadapter: BaseRecyclerAdapter<MessageBean> by lazy {
        object : BaseRecyclerAdapter<MessageBean>(R.layout.item_message_list) {
            override fun bindItem(holder: SmartViewHolder?, model: MessageBean, position: Int) {
                holder?.setText(R.id.tv_title, model.title)
                holder?.setText(R.id.tv_content, model.content)
                holder?.setText(R.id.tv_date, model.create_time)
            }
        }
    }

    override fun layoutId() = R.layout.fragment_system_notify
    
    /**
     * Runs the same request as a pull-to-refresh, so the first load and a refresh behave the same
     * way.
     */
    override fun lazyLoadData() {
        requestMessages()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.containerMessageList.adapter = systemMsgadapter
        mDatabind.containerMessageList.layoutManager = LinearLayoutManager(context)
        mDatabind.refreshLayout.setEnableRefresh(true)
        mDatabind.refreshLayout.setEnableLoadMore(true)
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestMessages()
            }
            // There is no paging here: load-more only closes the footer indicator.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mDatabind.refreshLayout.finishLoadMore()
            }
        })
    }

    override fun createObserver() {
        mViewModel.messageListLiveData.observe(this) { result ->
            handleResult(result)
        }
    }

    /**
     * The refresh indicator is closed before the result is parsed, so it stops on both success and
     * failure; the failure callback does nothing else.
     */
    private fun handleResult(result: ResultState<List<MessageBean>>) {
        mDatabind.refreshLayout.finishRefresh()
        processResult(result, { bean ->

            bean.apply {
                if (bean.size > 0){
                    // Only the first element's id is stored; an empty list leaves the saved
                    // campaign id as it was.
                    UserInfoUtils.setCampaignId(context, bean[0].id)
                }
                // Called even for an empty list, so the adapter always gets the latest result.
                systemMsgadapter.refresh(bean)
                if (bean.size > 0){
                    // The empty-state layout is only hidden here; an empty result leaves its
                    // visibility unchanged.
                    mDatabind.layoutNoMessage.visibility = View.GONE
                }
            }
        }, {
        })
    }

    private fun requestMessages() {
        val partnerNo = UserInfoUtils.getPlatFormCode(context)
        // The platform code from UserInfoUtils goes in as the partner number, together with the
        // fixed type code "02".
        mViewModel.loadMessages(partnerNo, "02")
    }
}
