/*
 * Shows campaign-type messages in a pull-to-refresh list. initData creates a MessageListPresenter,
 * attaches this fragment as its view and requests ACTIVITY messages. Results come back through the
 * MessageView methods showList, showEmpty and setRefreshing. Swiping repeats the same request. A
 * non-empty result also stores the first message's id through UserInfoUtils.setCampaignId.
 */
package com.talnerel.wallet.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.message.ActivityMessageBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.message.adapter.ActivityMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动类型
 */
public class ActivityMessageBoxFragment extends BaseFragment implements MessageView {

    /**
     * These three fields are assigned by ActivityMessageBoxFragment_ViewBinding and set back to
     * null by its unbind.
     */
    @BindView(R.id.rv_data)
    BaseRecycleView mRvData;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_empty_view)
    ImageView mEmptyView;

    private MessagePresenter presenter;
    private List<ActivityMessageBean> messages;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list_data;
    }

    /**
     * Same request as in initData, but with getFragmentContext as the context instead of
     * getActivity.
     */
    private void requestRefresh() {
        presenter.requestMessages(getFragmentContext(), MessageContract.MsgType.ACTIVITY);
    }

    public static ActivityMessageBoxFragment newInstance(Bundle args) {
        ActivityMessageBoxFragment fragment = new ActivityMessageBoxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPresenter(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Does nothing while the layout is unbound and mRefreshLayout is null.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mRefreshLayout.setOnRefreshListener(this::requestRefresh);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        // Each initData creates a new presenter, replacing any earlier one, before attaching and
        // starting it.
        setPresenter(new MessageListPresenter());
        presenter.attachView(this);
        presenter.start();
        presenter.requestMessages(getActivity(), MessageContract.MsgType.ACTIVITY);
    }

    /**
     * 展示消息列表
     */
    @Override
    public <T> void showList(T data) {
        // A result that arrives after the fragment is detached, or while it has no context, is
        // dropped.
        if (!isAdded())
            return;
        if (getFragmentContext() == null)
            return;

        // Unchecked cast: the data must be a List of ActivityMessageBean, or reading an element
        // below throws ClassCastException.
        messages = (List<ActivityMessageBean>) data;
        // Only a non-empty list updates the stored campaign id, which is taken from the first
        // item.
        if (!(messages == null || messages.size() == 0)){
            UserInfoUtils.setCampaignId(getFragmentContext(),messages.get(0).getId());
        }

        // The layout manager and adapter are rebuilt for every result instead of being updated in
        // place.
        mRvData.setupLayoutManager(new LinearLayoutManager(getFragmentContext()));
        mRvData.setContentEnabled(true);
        mRvData.applyDefaultStyle();
        mRvData.setEmptyView(mEmptyView);

        mRvData.setAdapter(new ActivityMessageAdapter(getFragmentContext(), R.layout.item_message_activity, messages));
    }

    /**
     * 展示空布局
     */
    @Override
    public void showEmpty() {
        if (!isAdded())
            return;
        if (getFragmentContext() == null)
            return;

        // With an empty list and content disabled, the empty view is what the user sees.
        messages = new ArrayList<>();
        mRvData.setupLayoutManager(new LinearLayoutManager(getFragmentContext()));
        mRvData.setContentEnabled(false);
        mRvData.setEmptyView(mEmptyView);

        mRvData.setAdapter(new ActivityMessageAdapter(getFragmentContext(), R.layout.item_message_activity, messages));
    }
}
