/*
 * Builds hex strings of tagged coupon payment fields, each made of a two-character tag, a length
 * in bytes written as hex, and a value. buildCouponBlock assembles the main block. appendTagD1
 * adds a D1 field to an existing string. encodeWithHeader wraps a string under an A1 tag with an
 * outer length.
 */
package com.talnerel.wallet.util;

import android.text.TextUtils;

import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.data.util.CardDataUtils;

/**
 * 组装优惠券数据
 */
public class CouponPayloadBuilder {

    /**
     * 在数据后追加D1 TAG域
     */
    public static String appendTagD1(String inputValue, String newTagValue) {
        StringBuilder values = new StringBuilder(inputValue);

        if (!TextUtils.isEmpty(newTagValue)) {
            String encodeValue = Base64Util.toHex(newTagValue).toUpperCase();
            // The encoding has two characters per byte, so half its length is the byte count,
            // written in hex; example: an 8-character encoding gives "4", padded to two
            // characters.
            String lenTemp = Integer.toHexString(encodeValue.length() / 2);
            String valueLength = Base64Util.leftPad(lenTemp, 2);
            values.append("D1");
            values.append(valueLength);
            values.append(encodeValue);
        }
        LogUtils.debug("46域现金券", values.toString());
        return values.toString();
    }

    public static String encodeWithHeader(String baseValue) {
        StringBuffer stringBuffer = new StringBuffer();

        // getBytes uses the platform's default charset.
        String rawHexString = Base64Util.bytesToHex(baseValue.getBytes());
        // %02X prints at least two upper-case hex digits, so the length fits its two-character
        // field only up to 255 bytes.
        String valueLen = String.format("%02X", rawHexString.length() / 2);

        stringBuffer.append("00");
        stringBuffer.append(valueLen);
        stringBuffer.append(rawHexString);

        // The outer length counts the "00", the inner length and the value, but not the A1 tag
        // inserted after it. Example: a 2-byte value gives an 8-character buffer and outer length
        // 04, so the result starts with "A104".
        stringBuffer.insert(0, String.format("%02X", stringBuffer.length() / 2));
        stringBuffer.insert(0, "A1");
        return stringBuffer.toString();
    }

    //填充电子优惠券消费的相关数据
    public static String buildCouponBlock(
            String amount,
            CouponCustomerBean agentBean,
            String settleType,
            String platformAndMobile,
            MyExtra myExtra,
            String a2Value,
            String b2Value
    ) {
        StringBuilder builder = new StringBuilder();

        String settleTypeCode = "";

        // Any other settle type, null included, falls to code 02.
        if (TextUtils.equals("T0", settleType)) {
            settleTypeCode = "00";
        } else if (TextUtils.equals("T1", settleType)) {
            settleTypeCode = "01";
        } else {
            settleTypeCode = "02";
        }

        //TAG公共头部
        builder.append("A1");
        // The block always starts with A1, then 01, then the settle code.
        builder.append("01");
        builder.append(settleTypeCode);

        if (agentBean != null && agentBean.isCharge()) {
            String originValue = "";
            // The fixed face price type sends the face price as it is; any other type sends
            // multiplyCeiling's result for the amount and the face price.
            if ("fixed".equalsIgnoreCase(agentBean.getRecommendFacePriceType())) {
                originValue = agentBean.getFacePrice();
            } else {
                originValue = AmountFormatter.multiplyCeiling(amount, agentBean.getFacePrice());
            }

            String encodeValue = CardDataUtils.encodeValue(originValue);
            //需要加上势面价格
            builder.append("B1");//TAG
            // B1, and C1 below, write a constant length of 06, whatever encodeValue returns.
            builder.append("06");//长度
            builder.append(encodeValue);//势面价格的上送金额
        }

        if (!TextUtils.isEmpty(platformAndMobile)) {
            builder.append("C1");
            builder.append("06");

            builder.append(CardDataUtils.encodeValue(platformAndMobile));
        }

        //勾选了广告充值
        if (myExtra != null && !TextUtils.isEmpty(myExtra.getAdCode())) {
            builder.append("E1");
            // E1 likewise has the constant length 02 and appends the ad code without encoding it.
            builder.append("02");
            builder.append(myExtra.getAdCode());
        }

        //A2尾款
        if (!TextUtils.isEmpty(a2Value)) {
            // A2 here and B2 below use the same variable-length encoding as appendTagD1.
            String encodeValue = Base64Util.toHex(a2Value).toUpperCase();

            String lenTemp = Integer.toHexString(encodeValue.length() / 2);

            String valueLength = Base64Util.leftPad(lenTemp, 2);

            builder.append("A2");
            builder.append(valueLength);
            builder.append(encodeValue);
        }

        //B2定金
        if (!TextUtils.isEmpty(b2Value)) {
            String encodeValue = Base64Util.toHex(b2Value).toUpperCase();

            String lenTemp = Integer.toHexString(encodeValue.length() / 2);

            String valueLength = Base64Util.leftPad(lenTemp, 2);

            builder.append("B2");
            builder.append(valueLength);
            builder.append(encodeValue);
        }

        return builder.toString();
    }
}
