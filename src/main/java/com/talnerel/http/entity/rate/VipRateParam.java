package com.talnerel.http.entity.rate;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/getVIPFee.
 */
public class VipRateParam extends BaseParam {
}
