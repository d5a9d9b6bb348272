package com.talnerel.base.core.iso8583.utils;

/**
 * Transaction kinds; each has its request message type and field list in Iso8583Packer.
 */
public enum TransType {
    SIGN_IN,//签到
    PURCHASE,//消费
    PURCHASE_VOID,//消费撤销
    SETTLE,//结算
    SIGNATURE,//电子签名
    BALANCE,//余额
    CREDIT_CARD_PAY,//信用卡还款
    IC_PK_PARAM_QUERY,//IC卡公钥参数查询
    IC_PK_PARAM_DOWNLOAD,//IC卡公钥参数下载
    IC_PK_PARAM_FINISH,//IC卡公钥参数下载完成
    MOBILE_CHARGE,//话费充值
}
