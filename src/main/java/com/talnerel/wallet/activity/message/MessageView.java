/*
 * View contract the message fragments implement: spinner state, a filled list or an empty state.
 */
package com.talnerel.wallet.activity.message;

import com.talnerel.base.BaseView;

/**
 * 消息列表视图
 */
public interface MessageView extends BaseView<MessagePresenter> {
    void setRefreshing(boolean refreshing);

    <T> void showList(T data);

    void showEmpty();
}
