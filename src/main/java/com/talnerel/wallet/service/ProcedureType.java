package com.talnerel.wallet.service;

/**
 * 流程
 */
public enum ProcedureType {

    /**
     * Stages of one device session, in flow order.
     */
    GetSn,//获取sn
    Init,//初始化
    ToPay,//发起支付交易
    Elec,//电子签名
    ReElec//追加电子签名
}
