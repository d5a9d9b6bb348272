/*
 * Restricts an edited field to a non-negative money amount: digits and at most one dot, no leading
 * dot, no digit after a lone leading zero, two decimals and a value below MAX_VALUE. Each call
 * either returns the source to accept it, "" to drop it, or the replaced slice of dest to leave
 * the text as it was.
 */
package com.talnerel.wallet.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    //正则表达式,只能输入数字或点
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");
    Pattern mPattern2 = Pattern.compile("(\\.)*");
    // 小数点后位数
    private static final int POINTER_LENGTH = 2;
    // 最大数字
    private static final int MAX_VALUE = 100000000;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        // 验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // An empty source is a deletion; returning "" lets it go through.
            return "";
        }


        //验证输入的是否为数字或点
        Matcher matcher = mPattern.matcher(source);
        // 已经存在小数点的情况下，只能输入数字


        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            }
            // 已经输入小数点的情况下，只能输入数字
            if (sourceText.contains(POINTER)) {  // 输入中含有小数点
                return "";
            }

            // 验证小数位精度是否正确
            int index = destText.indexOf(POINTER);

            // Counts digits after the dot up to dend; e.g. dest "12.34" with the caret at 5 gives
            // 5 - 2 = 3 > 2, so the input is refused by returning the (empty) replaced range.
            if (dend - index > POINTER_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!matcher.matches()) {
                return "";
            }
            if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) { // 第一个字符为小数点
                return "";
            }

            // With dest exactly "0", only a dot may follow, so "05" cannot be typed while "0.5"
            // can.
            if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) { // 第一个字符输入0后只能输入小数点
                return "";
            }
            // Differing first and last indexes mean the pasted text holds two or more dots.
            if (sourceText.indexOf(POINTER) != sourceText.lastIndexOf(POINTER)) { // 输入中含有多个小数点
                return "";
            }
        }


        // 验证输入金额的大小

        double sumText = Double.parseDouble(destText + sourceText);
        if (sumText >= MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }
}
