/*
 * Shows system messages in a pull-to-refresh list that plays an item animation. initData creates a
 * MessageListPresenter, attaches this fragment and requests SYSTEM messages. Results come back
 * through showList, showEmpty and setRefreshing. Swiping repeats the request. A non-empty result
 * stores the first message's id through UserInfoUtils.setSystemId.
 */
package com.talnerel.wallet.activity.message;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.message.SystemMessageBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.message.adapter.SystemMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageBoxFragment extends BaseFragment implements MessageView {

    /**
     * These three fields are assigned by SystemMessageBoxFragment_ViewBinding and set back to null
     * by its unbind.
     */
    @BindView(R.id.rv_data)
    BaseRecycleView mRvData;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_empty_view)
    ImageView mEmptyView;

    private MessagePresenter presenter;
    private List<SystemMessageBean> messages;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list_data;
    }

    /**
     * Same request as in initData, but with getFragmentContext as the context instead of
     * getActivity.
     */
    private void requestRefresh() {
        presenter.requestMessages(getFragmentContext(), MessageContract.MsgType.SYSTEM);
    }

    public static SystemMessageBoxFragment newInstance(Bundle args) {
        SystemMessageBoxFragment fragment = new SystemMessageBoxFragment();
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
        // Each initData creates a new presenter, replacing any earlier one.
        setPresenter(new MessageListPresenter());
        presenter.attachView(this);
        presenter.start();
        presenter.requestMessages(getActivity(), MessageContract.MsgType.SYSTEM);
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

        // Unchecked cast: the data must be a List of SystemMessageBean, or reading the first
        // element throws ClassCastException.
        messages = (List<SystemMessageBean>) data;
        // Only a non-empty list updates the stored system id, which is taken from the first item.
        if (!(messages == null || messages.size() == 0)) {
            UserInfoUtils.setSystemId(getFragmentContext(),messages.get(0).getId());
        }

        //加载动画
        LayoutAnimationController mLayoutAnimation = AnimationUtils.loadLayoutAnimation(getFragmentContext(), R.anim.anim_item_open);

        // The layout manager and adapter are rebuilt for every result.
        mRvData.setupLayoutManager(new LinearLayoutManager(getFragmentContext()));
        mRvData.setContentEnabled(true);
        // Applies the anim_item_open layout animation that was loaded just above.
        mRvData.setItemLayoutAnimation(mLayoutAnimation);
        mRvData.setEmptyView(mEmptyView);

        mRvData.setAdapter(new SystemMessageAdapter(getFragmentContext(), R.layout.item_message_sys, messages));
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

        // An empty list goes to the adapter so that the empty view can take the list's place.
        messages = new ArrayList<>();

        //加载动画
        LayoutAnimationController mLayoutAnimation = AnimationUtils.loadLayoutAnimation(getFragmentContext(), R.anim.anim_item_open);

        mRvData.setupLayoutManager(new LinearLayoutManager(getFragmentContext()));
        // Content stays enabled here even in the empty state, while the campaign tab disables it.
        mRvData.setContentEnabled(true);
        mRvData.setItemLayoutAnimation(mLayoutAnimation);
        mRvData.setEmptyView(mEmptyView);
        mRvData.setAdapter(new SystemMessageAdapter(getFragmentContext(), R.layout.item_message_sys, messages));
    }
}
