/*
 * Static helpers that hide parts of personal data for display (bank card numbers, phone numbers,
 * ID numbers and names), plus a chooser between two strings and a numeric check. None of them
 * keeps state; each result depends only on its argument. UserInfoUtils masks names and ID numbers
 * when it saves login data, and masks card numbers and names again when reading them back.
 */
package com.talnerel.base.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class MaskUtils {

    /**
     * Returns first unless it is null or empty, and then second; when both are null or empty it
     * throws NullPointerException instead of returning either.
     */
    public static String chooseNonEmpty(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            if (TextUtils.isEmpty(second)) {
                throw new NullPointerException();
            }
            return second;
        } else {
            return first;
        }
    }

    /**
     * 判断是否为数字
     *
     * @param checkVal 要被判断的值
     * @return boolean true or false
     */
    public static boolean isNumeric(String checkVal) {
        // The whole string must match optional digits, an optional dot, then at least one digit,
        // because matches() is used rather than find(). So "12", "0.5" and ".5" pass, while "",
        // "5.", "-1" and "1e3" fail.
        Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+");
        Matcher isNum = pattern.matcher(checkVal);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 脱敏银行卡号
     */
    public static String maskCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return "";
        }
        // Keeps the first six and last four characters, and only values longer than ten characters
        // are changed. Example: "1234567890123456" has length 16, so endPos is 6 and positions 6
        // to 11 become "******", giving "123456******3456"; a 10-character value comes back as is.
        int count = 6;
        if (cardNo.length() > count + 4) {
            String starMiddle;

            int endPos = cardNo.length() - (count + 4);
            StringBuilder sb = new StringBuilder();
            // Builds exactly endPos stars, the length of the replaced range, so the masked number
            // keeps the original length.
            while (sb.length() < endPos) {
                sb.insert(0, '*');
            }
            starMiddle = sb.toString();

            StringBuilder cardNoBuilder = new StringBuilder(cardNo);
            cardNo = cardNoBuilder.replace(count, cardNoBuilder.length() - 4, starMiddle).toString();
        }
        return cardNo;
    }

    /**
     * 手机号脱敏
     *
     * @param phoneNo 手机号
     */
    public static String maskPhoneNo(String phoneNo) {
        // Replaces the middle four of an eleven-digit run, for example "13812345678" becomes
        // "138****5678". The pattern is not anchored, so each eleven-digit run inside longer text
        // is rewritten and shorter input is returned unchanged. A null argument throws
        // NullPointerException because replaceAll is called on it directly.
        return phoneNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 身份证号脱敏处理，仅保留后4位
     */
    public static String maskIdentityNo(String identityNo) {
        if (TextUtils.isEmpty(identityNo)) {
            return "";
        }

        // Values shorter than 15 characters are returned unmasked; longer ones become "******"
        // plus the last four characters.
        if (identityNo.length() < 15) {
            return identityNo;
        }

        int endNum = 4;
        String beg = "******";
        StringBuilder sb = new StringBuilder();
        //身份证号长度大于4位时，在开头加上******
        if (identityNo.length() - endNum > 0) {
            sb.append(beg);
        }
        // Example: an 18-character value ending in "123X" yields "******123X"; every masked result
        // is ten characters long, whatever the input length.
        sb.append(identityNo.substring(identityNo.length() - endNum, identityNo.length()));
        return sb.toString();
    }

    /**
     * 姓名脱敏处理
     */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only the first character becomes a star, so "AB" gives "*B" and "ABC" gives "*BC"; a
        // one-character name comes back unmasked.
        if (name.length() <= 1) {
            return name;
        }
        return "*" + name.substring(1, name.length());
    }
}
