/*
 * Defines the model-view-presenter contract for message lists: the model loads messages of one
 * MsgType and reports through ListCallback with either a list or onEmpty, while the presenter
 * refreshes and handles messages for View2.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;

import com.talnerel.base.BaseModel;
import com.talnerel.base.BasePresenter;
import com.talnerel.base.BaseView;

import java.util.List;

public interface MessageContract {
	interface Model extends BaseModel {
        void loadMessages(Context context, MsgType type, ListCallback callback);
    }

    interface View2 extends BaseView {

		/**
		 * 显示消息的类型
		 */
        void showMessages(Context context, MsgType type);
    }

	interface Presenter extends BasePresenter<View2> {
        void setRefreshing(boolean refreshing);

		/**
		 * 刷新当前列表
		 */
		void refresh();

		<T> void handleMessage(T msg);
	}

	/**
	 * 读取列表时的回调
	 */
	interface ListCallback {
		/**
		 * 当读取成功时回调
		 */
		<T> void onLoaded(List<T> list);

		void onEmpty();
	}

	/**
	 * 消息类型
	 */
	enum MsgType {
		SYSTEM,
		ACTIVITY
    }
}
