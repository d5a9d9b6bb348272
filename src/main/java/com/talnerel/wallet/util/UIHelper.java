package com.talnerel.wallet.util;

import android.os.Handler;
import android.os.Message;

/**
 * Posts a result message (what, and an object if any) to a screen's handler.
 */
public class UIHelper {

    public static void sendMsgToHandler(Handler handler, int what) {
        sendMsgToHandler(handler, what, null);
    }

    public static void sendMsgToHandler(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
}
