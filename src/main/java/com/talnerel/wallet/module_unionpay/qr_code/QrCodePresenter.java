/*
 * Operations the QR screen asks of its presenter: fetch the code for a trade, query the order
 * once, and set the polling pace and whether polling continues.
 */
package com.talnerel.wallet.module_unionpay.qr_code;

import android.content.Context;

import com.talnerel.base.BasePresenter;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;

public interface QrCodePresenter extends BasePresenter {
    // 获取二维码
    void requestQrCode(Context context, UnionPayTradeParam tradeParam);

    /**
     * 设置为慢轮询，10秒轮询一次
     */
    void setSlowPolling();

    /**
     * 设置是否有效
     * @param active
     *      是否有效，如果为无效，则不再完成轮询任务
     */
    void setActive(boolean active);

    /**
     * 查询订单
     */
    void queryOrderStatus();
}
