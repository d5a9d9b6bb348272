package com.talnerel.wallet.iso8583.utils;

/**
 * 编码方式：BCD，ASCII，BINARY
 */
public enum EncodeType {
    BCD, // bcd码
    ASCII, // ascii码
    BINARY // 二进制数转为ASCII码
}
