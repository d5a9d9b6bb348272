/*
 * Receives the outcome of a message load: either a list of messages or a failure.
 */
package com.talnerel.wallet.activity.message;

import java.util.List;

/**
 * 消息盒子回调
 */
public interface MessageCallback  {
    <T> void onMessages(List<T> messages);

    void onFailure();
}
