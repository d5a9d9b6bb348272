/*
 * Column-name constants for the account_info table, shared by AccountInfo's insert, update and
 * query code.
 */
package com.talnerel.wallet.bean;

import android.provider.BaseColumns;

public class AccountInfoColumn implements BaseColumns {
    public static final String username = "username";
    public static final String collectMoneyAmount = "collectMoneyAmount";//我的收款额
    public static final String yesterdayBalanceAmountRequestDate = "yesterdayBalanceAmountRequestDate";//昨日收益更新时间
    public static final String yesterdayBalanceAmount = "yesterdayBalanceAmount";//昨日收益
}
