/*
 * The two calls a quick-pay page makes, in order: request the SMS for a bound card, then pay with
 * it.
 */
package com.talnerel.wallet.quickpay.mvp;

import com.talnerel.wallet.quickpay.quickpay.protocol.QuickPayReq;
import com.talnerel.wallet.quickpay.quickpay.protocol.SendPaySmsReq;

/**
 * 快捷支付：发送付款短信（应答带订单号），再凭短信验证码付款
 */
public interface QuickPayPresenter {
    void requestPaySms(String bindNo, SendPaySmsReq req);

    void requestQuickPay(String bindNo, QuickPayReq req);
}
