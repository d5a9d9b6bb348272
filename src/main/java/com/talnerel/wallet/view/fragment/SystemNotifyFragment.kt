/*
 * Shows the system notification list. On the first lazy load and on each pull-to-refresh it asks
 * the view model for messages using the platform code, observes the resulting state, and fills the
 * list adapter. A success stores the first message's id through UserInfoUtils and hides the empty
 * view when there is data; an error shows the empty view. The refresh header is closed after every
 * result, and load-more closes at once without fetching anything.
 */
package com.talnerel.wallet.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.FragmentSystemNotifyBinding
import com.talnerel.wallet.model.MessageBean
import com.talnerel.wallet.module.notify.NotifyManagerViewModel
import app.util.parseState
import app.result.Result2 as ResultState

class SystemNotifyFragment : BaseFragment<NotifyManagerViewModel, FragmentSystemNotifyBinding>() {

    /**
     * Created on first access in initView; each row puts the message title, content and create
     * time into three text views.
     */
    val systemMsgadapter: BaseRecyclerAdapter<MessageBean>  by lazy { object : BaseRecyclerAdapter<MessageBean>(R.layout.item_system_notify) {
        override fun bindData(holder: SmartViewHolder?, model: MessageBean, position: Int) {
            holder?.setText(R.id.tv_notify_content,model.title)
            holder?.setText(R.id.msg,model.content)
            holder?.setText(R.id.tv_notify_time,model.create_time)
        }
    } }

    /**
     * Both parseState branches fall through to finishRefresh, so the header stops on success and
     * on error alike. On a successful empty list the adapter is cleared, but the empty view keeps
     * whatever visibility it already had.
     */
    private fun handleResult(result: ResultState<List<MessageBean>>) {
        parseState(result, { data: List<MessageBean> ->
            if (data.size>0){
                // Only the message at index 0 is saved; for example, ids [9, 7] store 9.
                UserInfoUtils.setSystemId(BaseApp.getAppContext(), data[0].id)
            }
            systemMsgadapter.refresh(data)
            if (data.size>0){
                mDatabind.empty.visibility = View.GONE
            }
        }, { mDatabind.empty.visibility = View.VISIBLE })

        mDatabind.smartRefreshLayout.finishRefresh()
    }

    private fun loadMessages(){
        val partnerNo = UserInfoUtils.getPlatFormCode(context)
        // The same request serves the first load and every refresh.
        mViewModel.loadMessages(partnerNo, "01")
    }

    override fun createObserver() {
        // Observed with the fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        mViewModel.messageListLiveData.observe(this) {
            handleResult(it)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        mDatabind.rvContent.adapter = systemMsgadapter
        mDatabind.rvContent.layoutManager = LinearLayoutManager(context)

        mDatabind.smartRefreshLayout.setEnableRefresh(true)
        mDatabind.smartRefreshLayout.setEnableLoadMore(true)
        mDatabind.smartRefreshLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadMessages()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // No further page is requested; the footer is simply dismissed.
                mDatabind.smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun layoutId(): Int = R.layout.fragment_system_notify

    override fun lazyLoadData() {
        loadMessages()
    }

    override fun onResume() {
        super.onResume()
    }

}
