/*
 * Data-source contract that loads messages of one type and reports them to a MessageCallback.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;

import com.talnerel.base.BaseModel;

/**
 * 消息
 */
public interface MessageRepository extends BaseModel {

    void loadMessages(Context context, MessageContract.MsgType msgType, MessageCallback callback);
}
