/*
 * Maps transaction types to the four-digit ISO 8583 message type indicator used for their
 * requests. The static initializer fills the map once, when the class loads.
 */
package com.talnerel.wallet.iso8583.utils;

import java.util.HashMap;
import com.talnerel.base.core.iso8583.utils.TransType;

//交易类型映射
public class TransTypeMapping {
    public static final HashMap<TransType, String> transTypesReq = new HashMap<>();

    static {
        // Several types share 0200, so the indicator alone does not tell which type a request is.
        // A type not put here gets null from get.
        transTypesReq.put(TransType.PURCHASE, "0200");
        transTypesReq.put(TransType.BALANCE, "0200");
        transTypesReq.put(TransType.SIGN_IN, "0800");
        transTypesReq.put(TransType.SIGNATURE, "0900");
        transTypesReq.put(TransType.SETTLE, "0500");
        transTypesReq.put(TransType.PURCHASE_VOID, "0200");
        transTypesReq.put(TransType.CREDIT_CARD_PAY, "0200");
        transTypesReq.put(TransType.IC_PK_PARAM_QUERY, "0820");
        transTypesReq.put(TransType.IC_PK_PARAM_DOWNLOAD, "0800");
        transTypesReq.put(TransType.IC_PK_PARAM_FINISH, "0800");
        transTypesReq.put(TransType.MOBILE_CHARGE, "0200");
    }
}
