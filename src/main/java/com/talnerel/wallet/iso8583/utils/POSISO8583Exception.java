/*
 * Unchecked exception for ISO 8583 message errors, whose message is normally one of the dotted key
 * strings declared here, as when PosMessageDecoder throws with ERROR_RESPONSE_ITEM_TPUD.
 */
package com.talnerel.wallet.iso8583.utils;

public class POSISO8583Exception extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * 缺少TPUD
     */
    public static String ERROR_RESPONSE_ITEM_TPUD = "error.response.item.tpud";
    /**
     * 消息字段长度解析错误
     */
    public static String ERROR_PARSE_ITEM_LENGTH = "error.parse.item.length";
    /**
     * pos返回消息错误，且锁单
     */
    public static String SUCCESS_ORDER_ERROR_PARSE_ITEM_LENGTH = "success.order.error.parse.item.length";
    /**
     * 类型不匹配
     */
    public static String ERROR_ITEM_DATA_TYPE_ERROR = "error.item.data.type.error";
    /**
     * 超过规定范围
     */
    public static String ERROR_ITEM_OUT_OF_RANGE = "error.item.out.of.range";
    /**
     * 未定义的域
     */
    public static String ERROR_ITEM_NOT_DEFINED = "error.item.not.defined";
    /**
     * 数据过长
     */
    public static String ERROR_ITEM_DATA_TOO_LONG = "error.item.data.too.long";

    public POSISO8583Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public POSISO8583Exception(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString rather than one of the keys.
     */
    public POSISO8583Exception(Throwable cause) {
        super(cause);
    }
}
