/*
 * Request parameter carrying one settle code and a list of flow id strings.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.http.core.api.RequestParam;

import java.util.List;

public class MergeOrderParam extends RequestParam {
    public String settleCode;
    public List<String> flowIdList;
}
