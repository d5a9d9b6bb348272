package com.talnerel.wallet.module.bankcard;

import com.talnerel.http.core.api.RequestParam;

/**
 * 结算卡请求参数：code 为结算卡编号（设为默认、解绑）
 */
public class SettlementCardRequestParam extends RequestParam {
}
