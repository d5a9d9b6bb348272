package com.talnerel.wallet.activity.cash;

import com.talnerel.http.core.api.RequestParam;

/**
 * Request parameters of the T1-to-T0 withdrawal of one order (walletApp/withdrawal/t1ConvertT0Settle):
 * the session fields and the order's flow id.
 */
public class CashOutT1Param extends RequestParam {
}
