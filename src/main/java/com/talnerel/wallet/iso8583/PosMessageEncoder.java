/*
 * Builds an ISO 8583 request for a POS from an ExtendPayBean. A static table, filled once when the
 * class loads, lists for each TransType the field numbers the request carries, in order. encoding
 * puts the request type into field 0. It reads each listed field from the bean's UnionPayBean
 * through the getter that FieldMapping names. PosISO8583Common then serializes the fields, using
 * InteractWithPos for the MAC.
 */
package com.talnerel.wallet.iso8583;

import com.talnerel.wallet.iso8583.utils.FieldMapping;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.iso8583.utils.TransTypeMapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.ExtendPayBean;

public class PosMessageEncoder {
    /**
     * Only read after static initialization. A TransType with no entry here gets null from the
     * lookup in encoding, which then fails at fields.length.
     */
    private static Map<TransType, int[]> fieldsMap = new HashMap<TransType, int[]>();

    static {
        fieldsMap.put(TransType.SIGN_IN, new int[]{11, 41, 42, 571, 572, 573, 601, 602, 603, 631});
        fieldsMap.put(TransType.SETTLE, new int[]{11, 12, 13, 15, 32, 41, 42, 48, 49, 601, 602, 603, 631});
        fieldsMap.put(TransType.PURCHASE, new int[]{2, 3, 4, 11, 14, 22, 23, 25, 26, 35, 41, 42, 47, 49, 51, 52, 53, 55, 601, 602, 603, 604, 605, 606, 631, 632, 64});
        fieldsMap.put(TransType.SIGNATURE, new int[]{3, 4, 11, 37, 41, 42, 55, 601, 602, 62});
        fieldsMap.put(TransType.PURCHASE_VOID, new int[]{2, 3, 4, 11, 14, 22, 23, 25, 35, 37, 38, 41, 42, 49, 52, 53, 601, 602, 603, 604, 605, 611, 612});
        fieldsMap.put(TransType.BALANCE, new int[]{2, 3, 11, 14, 22, 23, 25, 26, 35, 41, 42, 49, 52, 53, 55, 601, 602, 603, 604, 605, 631, 64});
        fieldsMap.put(TransType.CREDIT_CARD_PAY, new int[]{3, 4, 11, 14, 22, 23, 25, 35, 41, 42, 48, 49, 52, 53, 55, 601, 602, 603, 604, 605, 611, 64});
        fieldsMap.put(TransType.IC_PK_PARAM_QUERY, new int[]{41, 42, 601, 602, 603, 62, 631});
        fieldsMap.put(TransType.IC_PK_PARAM_DOWNLOAD, new int[]{41, 42, 601, 602, 603, 62, 631});
        fieldsMap.put(TransType.IC_PK_PARAM_FINISH, new int[]{41, 42, 601, 602, 603, 631});
        fieldsMap.put(TransType.MOBILE_CHARGE, new int[]{3, 4, 11, 22, 35, 37, 41, 42, 48, 49, 52, 53, 601, 602, 64});
    }

    /**
     * @param extendPayBean 待编码的交易数据
     * @param interactAtEncoding 编码时用于计算MAC的POS交互接口
     * @return 编码后的报文
     * @throws Exception 编码失败时抛出
     */
    public static byte[] encoding(ExtendPayBean extendPayBean,
                                  InteractWithPos interactAtEncoding) throws Exception {
        TransType transType = extendPayBean.getTransType();
        PosISO8583Common posISO8583Common = new PosISO8583Common();
        int[] fields = fieldsMap.get(transType);
        // 交易类型字符串放入0域
        posISO8583Common.putField(0, TransTypeMapping.transTypesReq.get(transType));
        for (int i = 0; i < fields.length; i++) {
            int fieldIndex = fields[i];
            String value = "";
            UnionPayBean unionPayBean = extendPayBean.getUnionPayBean();
            Class<?> classType = unionPayBean.getClass();
            // A field number with no entry in FieldMapping.fieldGetMap is left out, since value
            // stays the empty string.
            String getMethodName = FieldMapping.fieldGetMap.get(fieldIndex);
            if (getMethodName != null) {
                Method getMethod = null;
                // The getter is resolved by name, with no parameters, on the bean's runtime class.
                // Invocation failures are printed and leave value as it was.
                try {
                    getMethod = classType.getMethod(getMethodName);
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }
                try {
                    // The result is cast to String, so each mapped getter must return a String. A
                    // null or empty result keeps the field out of the message.
                    value = (String) getMethod.invoke(unionPayBean);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (value != null && !"".equals(value)) {
                posISO8583Common.putField(fieldIndex, value);
            }
        }
        // Serialization and MAC generation happen inside PosISO8583Common.Encoding, which receives
        // the caller's InteractWithPos.
        return posISO8583Common.Encoding(interactAtEncoding);
    }
}
