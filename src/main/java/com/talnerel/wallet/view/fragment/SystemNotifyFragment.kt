package com.talnerel.wallet.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.a.f_2
import com.scwang.smart.refresh.layout.b.h_2
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.UserInfoStore
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.FragmentSystemNotifyBinding
import com.talnerel.wallet.model.MessageBean
import com.talnerel.wallet.module.notify.NotifyManagerViewModel
import lib.mvvm.core.ext.ResultHandler
import lib.mvvm.core.state.ResultState

class SystemNotifyFragment : BaseFragment<NotifyManagerViewModel, FragmentSystemNotifyBinding>() {

    /**
     * Built on first access, which is from initView. A null holder skips the bind.
     */
    val systemMsgadapter: BaseRecyclerAdapter<MessageBean>  by lazy { object : BaseRecyclerAdapter<MessageBean>(R.layout.item_system_notify) {
        override fun bindData(holder: SmartViewHolder?, model: MessageBean, position: Int) {
            holder?.setText(R.id.tv_notify_content,model.title)
            holder?.setText(R.id.msg,model.content)
            holder?.setText(R.id.tv_notify_time,model.create_time)
        }
    } }

    /**
     * On success, stores the newest message id and refreshes the list. On failure, shows the empty
     * view.
     */
    private fun handleResult(result: ResultState<List<MessageBean>>) {
        ResultHandler.handle(this, result, { data: List<MessageBean> ->
            if (data.size>0){
                UserInfoStore.setSystemId(BaseApp.getAppContext(), data[0].id)
            }
            systemMsgadapter.refresh(data)
            // An empty success result does not show the empty view. It keeps whatever visibility
            // it already had.
            if (data.size>0){
                mDatabind.empty.visibility = View.GONE
            }
        }, { mDatabind.empty.visibility = View.VISIBLE })

        // Runs after every result, whichever branch ResultHandler.handle took.
        mDatabind.smartRefreshLayout.q()
    }

    private fun loadMessages(){
        val partnerNo = UserInfoStore.getPlatFormCode(context)
        // The "01" argument is passed through unchanged to the view model.
        mViewModel.loadMessages(partnerNo, "01")
    }

    override fun createObserver() {
        mViewModel.messageListLiveData.observe(this) {
            handleResult(it)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        mDatabind.rvContent.adapter = systemMsgadapter
        mDatabind.rvContent.layoutManager = LinearLayoutManager(context)

        mDatabind.smartRefreshLayout.E(true)
        mDatabind.smartRefreshLayout.C(true)
        mDatabind.smartRefreshLayout.I(object :h_2{
            override fun G0(refreshLayout: f_2) {
                loadMessages()
            }

            override fun X0(refreshLayout: f_2) {
                mDatabind.smartRefreshLayout.l()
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
