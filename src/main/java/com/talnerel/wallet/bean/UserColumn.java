/*
 * Names the columns of the local user table that User reads and writes. The class only holds
 * constants.
 */
package com.talnerel.wallet.bean;

import android.provider.BaseColumns;

/**
 * @描述: User列表类常量结构类
 */

public class UserColumn implements BaseColumns {
    /**
     * The private constructor prevents instances. BaseColumns adds the _ID and _COUNT names.
     */
    private UserColumn() {
    }
    public static final String userId = "userId";
    public static final String pwd = "pwd";
    public static final String personalName = "personalName";
    public static final String indentityNo = "indentityNo";
    public static final String phoneNo = "phoneNo";
    public static final String bankName = "bankName";
    public static final String cardNo = "cardNo";
    public static final String payPasswordStatus = "payPasswordStatus";
    public static final String cardStatus = "cardStatus";
    public static final String personalStatus = "personalStatus";
}
