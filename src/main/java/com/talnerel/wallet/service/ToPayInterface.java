package com.talnerel.wallet.service;

import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.core.iso8583.ExtendPayBean;

/**
 * 交易接口
 * 检测连接状态，进行交易
 */
public interface ToPayInterface {

    /**
     * 检测连接状态
     * @param status
     * @param msg
     */
    void check(boolean status, String msg);

    /**
     * 关闭支付模块后回调
     */
    void closeDev();

    /**
     * 交易接口
     * @param isSuccess
     * @param retCode
     * @param retMsg
     * @param bean
     * @param PAN
     */
    void toPay(boolean isSuccess, String retCode, String retMsg, ExtendPayBean bean, String PAN);

    /**
     * 获取PIN时候界面提示多次输入pin
     * @param n 第几次输入pin
     */
    void toPayInputPwdTip(int n);

    /**
     * 获取商户号，终端号
     * @return
     */
    MyExtra getMyExtra();
}
