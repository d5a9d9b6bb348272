package com.talnerel.http.entity.customer_status;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/getCertificationStatus.
 */
public class CustomerLevelParam extends BaseParam {
}
