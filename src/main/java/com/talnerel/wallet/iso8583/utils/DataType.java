package com.talnerel.wallet.iso8583.utils;

/**
 * ISO8583数据类型
 * N: bit string(Number)<br>
 * 注意：当编码长度为BCD时，如果N模式下，字符串的长度为奇数，会补0解析<br>
 * B: bit string(BINARY)<br>
 * S: character string(ascii)<br>
 */
public enum DataType {
    N, // bcd码,或者ascii压缩为bcd
    B, // 二进制数据
    S    // ascii 编码
}
