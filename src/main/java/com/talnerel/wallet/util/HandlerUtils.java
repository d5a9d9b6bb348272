/*
 * Null-tolerant helpers for posting messages to an Android Handler. With a null handler each call
 * does nothing; otherwise sendMessage builds a Message that carries the what code and the object.
 */
package com.talnerel.wallet.util;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils {

  private static int[] errorCodes = new int[5];


  static {
    errorCodes[0] = -6;
    errorCodes[1] = -2;
    errorCodes[2] = -8;
    errorCodes[3] = -1;
    errorCodes[4] = -10;
  }

  public static void sendEmptyMessage(Handler handler, int what) {
    if (handler != null) {
      handler.sendEmptyMessage(what);
    }
  }

  public static void sendMessage(Handler handler, int what, Object object) {
    if (handler != null) {
      Message message = new Message();
      message.what = what;
      message.obj = object;
      handler.sendMessage(message);
    }
  }

}
