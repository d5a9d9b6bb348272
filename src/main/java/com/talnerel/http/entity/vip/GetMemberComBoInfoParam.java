package com.talnerel.http.entity.vip;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/getMemberComBoInfo.
 */
public class GetMemberComBoInfoParam extends BaseParam {
}
