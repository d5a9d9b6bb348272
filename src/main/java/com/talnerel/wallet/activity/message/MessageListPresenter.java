/*
 * Drives the message list: attachView stores the view, start creates the remote model, and
 * requestMessages shows the refresh indicator, loads messages of one type and, when the callback
 * answers, hides the indicator and shows either the list or the empty state. start must run before
 * requestMessages, because model is only assigned there.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talnerel.base.BaseView;

import java.util.List;

/**
 * description：消息列表－－Presenter
 */

public class MessageListPresenter implements MessagePresenter {
    private MessageRepository model;
    private MessageView view;


    @Override
    public void requestMessages(Context context,@NonNull MessageContract.MsgType type) {
        // Without a view or a context the request is dropped before the indicator is turned on.
        if (view == null) {
            return;
        }
        if (context == null) {
            return;
        }
        view.setRefreshing(true);
        model.loadMessages(context,type, new MessageCallback() {
            @Override
            public <T> void onMessages(List<T> data) {
                view.setRefreshing(false);
                view.showList(data);
            }

            @Override
            public void onFailure() {
                view.setRefreshing(false);
                view.showEmpty();
            }
        });
    }

    @Override
    public void attachView(BaseView baseView) {
        this.view = (MessageView) baseView;
    }

    @Override
    public void start() {
        model=new MessageRemoteModel();
    }
}
