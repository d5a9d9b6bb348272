/*
 * Listener for a transaction outcome that carries the extended pay bean and the noUse56 text, plus
 * status and completion.
 */
package com.talnerel.payment.callback;

import com.talnerel.base.core.iso8583.ExtendPayBean;

public interface TransCallback {

    public void onResult(boolean success, String msg, ExtendPayBean exPayBean, String noUse56);

    public void onStatus(int status);

    public void onFinish();

}
