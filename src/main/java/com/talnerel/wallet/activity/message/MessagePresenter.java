/*
 * Presenter contract for the message lists, adding one request for messages of a given non-null
 * type.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talnerel.base.BasePresenter2;

public interface MessagePresenter extends BasePresenter2 {
    void requestMessages(Context context, @NonNull MessageContract.MsgType msgType);
}
