/*
 * Says how a field's length is given. needLength is true only for APPOINT, the specified-length
 * kind, and false for LLVAR and LLLVAR.
 */
package com.talnerel.wallet.iso8583.utils;

/**
 * 长度类型：固定区（不可变长区）,可变长区(2位或者3位或者指定的长度)
 *
 */
public enum LengthType { // 长度类型：不可变长，2位可变长，3位可变长
    APPOINT,// 指定长度
    LLVAR,// 可变长(2位)
    LLLVAR;// 可变长(3位)

    public boolean needLength() {
        boolean flag = false;
        switch (this) {
            case APPOINT:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }
}
