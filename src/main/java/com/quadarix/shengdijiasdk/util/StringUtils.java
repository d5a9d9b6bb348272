/*
 * Static helpers for converting between text, hex and bytes, for formatting cent amounts, dates,
 * times and card numbers, and for null-tolerant string checks. hexToBytesUpper and hexCharToByte
 * do the decoding for hexToString and hexToUtf8. isInvalidString, which treats the literal "null"
 * as empty, guards hasLength, formatDateAndTime, capitalize and the width converters.
 * luhnCheckDigit backs isValidCardNumber. buildTlvField relies on replaceChars and SEPARATORS. No
 * mutable state is shared, so every method can be called on its own. Many methods expect
 * well-formed input and throw runtime exceptions (index, number format) when it is too short or
 * not numeric.
 */
package com.quadarix.shengdijiasdk.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Calendar;

public class StringUtils {
    /**
     * Field separator characters of the packet format; splitFields splits on them and
     * buildTlvField replaces each of them with 'D'.
     */
    public static final String SEPARATORS = "=<>:;?";// 分隔符
    /**
     * Alternating newline/space pairs; fillTrailing takes a prefix of this to replace a trailing
     * run of newlines.
     */
    public static final String SPACE_PAD = "\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n ";

    /**
     * Every member is static, so construction is refused outright.
     */
    private StringUtils() {
        throw new UnsupportedOperationException("Initialize the abnormal...");
    }

    /**
     * 补齐不够字符的空格
     *
     * @param strTarget strTarget
     * @return strTarget
     */
    public static String fillTrailing(String strTarget) {
        // Null and empty input are returned unchanged because there are no newlines to pad.
        if (strTarget == null) {
            return strTarget;
        }
        if ("".equals(strTarget)) {
            return strTarget;
        }
        // The regex matches only the run of newlines at the very end, so checksum[0] is the text
        // before it, e.g. "abc\n\n" gives ["abc"].
        String[] checksum = strTarget.split("\n+$");
        int iCurSize = 0;
        if (checksum != null && checksum.length > 0) {
            // The newline count becomes four pad characters (two "\n " pairs) per newline, capped
            // at 64: "abc\n\n" gives 2*4=8, so the result is "abc" followed by four "\n " pairs.
            iCurSize = strTarget.length() - checksum[0].length();
            iCurSize = iCurSize * 4;
            iCurSize = iCurSize > 64 ? 64 : iCurSize;
            strTarget = checksum[0] + SPACE_PAD.substring(0, iCurSize);
        } else {
            // A string made only of newlines lands here, because split drops all the empty parts
            // and returns an empty array; the whole string is then replaced by pad.
            iCurSize = strTarget.length();
            iCurSize = iCurSize * 4;
            iCurSize = iCurSize > 64 ? 64 : iCurSize;
            strTarget = SPACE_PAD.substring(0, iCurSize);
        }
        return strTarget;
    }

    /**
     * 按照数据包格式中规定的分隔符来分隔字段
     *
     * @param sSeparateStr 待分隔的字符串
     * @return 分隔后的字符串数组
     */
    public static String[] splitFields(String sSeparateStr) {
        // Builds the character class [=\<><:;\?] from the first two separators plus the rest
        // written out, so any one of = < > : ; ? ends a field.
        String sSepStr = "[" + SEPARATORS.substring(0, 1) + "\\"
                + SEPARATORS.substring(1, 2) + "><:;\\?]";
        if (sSeparateStr != null) {
            // Adjacent separators yield empty fields between them, while trailing empty fields are
            // dropped by String.split.
            return sSeparateStr.split(sSepStr);
        }
        return null;
    }

    /**
     * utf解析
     *
     * @param str
     * @return
     */
    public static String decodeUtf8(String str) {
        try {
            // Round-trips through encodeUtf8 and the platform UTF-8 decoder.
            return new String(encodeUtf8(str), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new InternalError();
        }
    }

    /**
     * 按UTF-8规则将字符串编码为字节数组（非ASCII字符按二至四字节编码）
     */
    public static byte[] encodeUtf8(String str) {
        int size = str.length();
        // Three bytes per char is the most any single char needs, and a surrogate pair uses two
        // chars for its four bytes, so the buffer can never overflow.
        byte[] buff = new byte[size * 3];

        int count = 0;
        for (int i = 0; i < size; ++i) {
            char ch = str.charAt(i);

            // U+0000 to U+007F is one byte, e.g. 'A' gives 0x41.
            if (ch < 0x80 && ch >= 0x00) {
                buff[count++] = (byte) ch;
            } else if (ch < 0x800) {
                // U+0080 to U+07FF becomes two bytes: top 5 bits behind 110 and low 6 bits behind
                // 10, e.g. U+00E9 gives 0xC3 0xA9.
                buff[count++] = (byte) ((ch >> 6) | 0xc0);
                buff[count++] = (byte) ((ch & 0x3f) | 0x80);
            } else if (Character.isHighSurrogate(ch) && i + 1 < size
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                // A valid high/low pair is combined into one code point and written as four bytes;
                // ++i consumes the low surrogate so it is not encoded again.
                int cp = Character.toCodePoint(ch, str.charAt(++i));
                buff[count++] = (byte) ((cp >> 18) | 0xf0);
                buff[count++] = (byte) (((cp >> 12) & 0x3f) | 0x80);
                buff[count++] = (byte) (((cp >> 6) & 0x3f) | 0x80);
                buff[count++] = (byte) ((cp & 0x3f) | 0x80);
            } else {
                // The rest of the BMP, including an unpaired surrogate, is written as three bytes
                // with prefixes 1110, 10, 10.
                buff[count++] = (byte) ((ch >> 12) | 0xe0);
                buff[count++] = (byte) (((ch >> 6) & 0x3f) | 0x80);
                buff[count++] = (byte) ((ch & 0x3f) | 0x80);
            }
        }
        // Trims the oversized buffer down to the bytes actually written.
        if (count < buff.length) {
            byte[] dst = new byte[count];
            System.arraycopy(buff, 0, dst, 0, count);
            return dst;
        }
        return buff;
    }

    /**
     * <b>description：</b> 提取字符串的前三个字节
     *
     * @param value String类型的字符串
     * @return 前三个字节的字符串
     */
    public static String firstThreeChars(String value) {
        // Pads with spaces to exactly three characters or cuts to the first three: "ab" gives "ab
        // ", "abcd" gives "abc", and null gives three spaces.
        if (value != null) {
            if (value.length() < 3) {
                return value + "   ".substring(value.length());
            } else {
                return value.substring(0, 3);
            }
        } else {
            return "   ";
        }
    }

    /**
     * <b>description:</b>分割时间<br>
     * <b>param:</b><br>
     * <b>return:</b> <br>
     * <b>exception:</b>
     *
     * @param tlvTime
     * @return
     */
    public static int[] parseTimeRange(String tlvTime) {
        if (tlvTime != null) {
            // Expects "HH:mm-HH:mm"; removing colons makes "08:30-17:45" into "0830-1745", which
            // yields {8, 30, 17, 45}.
            tlvTime = tlvTime.trim().replace(":", "");
            String[] strHour = tlvTime.split("-");
            if (strHour != null) {
                // Each side must have at least two digits and both sides must be present,
                // otherwise substring or array indexing throws.
                return new int[]{
                        Integer.valueOf(strHour[0].substring(0, 2)),
                        Integer.valueOf(strHour[0].substring(2)),
                        Integer.valueOf(strHour[1].substring(0, 2)),
                        Integer.valueOf(strHour[1].substring(2))};
            }
        }

        return null;
    }

    /**
     * 去掉前面的0
     *
     * @param str
     * @return
     */
    public static String stripLeadingZeros(String str) {
        // A 13-character value is read as ten integer digits, a dot and two decimals:
        // "0000000012.34" gives "12.34".
        if (str.length() == 13) {
            String[] strArry = str.split("\\.");
            // Stops at the first non-zero digit, or keeps the last integer digit so that
            // "0000000000.00" becomes "0.00".
            for (int i = 0; i < strArry[0].length(); i++) {
                if (i == strArry[0].length() - 1) {
                    return str.substring(i, str.length());
                }
                if (strArry[0].charAt(i) != '0') {
                    return str.substring(i, str.length());
                }

            }
        } else if (str.length() == 12) {
            // A 12-character value has no dot and keeps at least its last character:
            // "000000001234" gives "1234".
            for (int i = 0; i < str.length(); i++) {
                if (i == str.length() - 1) {
                    return str.substring(i, str.length());
                }
                if (str.charAt(i) != '0') {
                    return str.substring(i, str.length());
                }

            }
        }
        // Any other length, or a loop that finds nothing, falls back to "0.00"; str must not be
        // null.
        return "0.00";
    }

    /**
     * 将一个16进制字符转换为对应的数值
     */
    private static byte hexCharToByte(char ch) {
        String base = "0123456789ABCDEF";

        // indexOf gives the digit value for uppercase hex, and -1 (byte 0xFF) for any other
        // character, so callers uppercase first.
        int result = base.indexOf(ch);
        return (byte) result;
    }

    /**
     * <b>description：</b>格式化float的数据，保留两位小数
     *
     * @param f
     * @return
     */
    public static String formatFloat(float f) {
        // Math.round on f*100 rounds to cents, and the float division shifts back: 3.14159 gives
        // 314, then "3.14"; a whole number such as 3 prints as "3.0".
        return String.valueOf((float) Math.round(f * 100) / 100);
    }

    public static String randomDigits(int length) {
        String result = "";
        int j;
        for (int i = 0; i < length; i++) {
            // Each iteration appends one decimal digit from 0 to 9, so the result has exactly
            // length digits, and zero or a negative length gives "".
            j = (int) (Math.random() * 10);
            result = result + String.valueOf(j);
        }
        return result;
    }

    // 左侧补0至strLength位，如padNumber(1,5)返回"00001"
    public static String padNumber(int i, int strLength) {
        String str = "";
        // Compares against the decimal length including any minus sign; padNumber(42, 5) adds
        // three zeros to give "00042".
        int length = String.valueOf(i).length();
        if (strLength == length) {
            str = i + "";
        } else {
            // When strLength is below the digit count the loop does not run and the number is
            // returned unpadded.
            int strLen = strLength - String.valueOf(i).length();
            for (int j = 0; j < strLen; j++) {
                str = str + "0";
            }
            str = str + i;
        }
        return str;
    }

    /**
     * 将Bundle中的键值转换为字符串
     *
     * @param bundle
     * @return
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Produces "Bundle{ key => value; ... }Bundle" with each value rendered by string
        // concatenation; a null bundle gives null rather than this text.
        String info = "Bundle{";
        for (String key : bundle.keySet()) {
            info += " " + key + " => " + bundle.get(key) + ";";
        }
        return info + " }Bundle";
    }

    public static String getTextValue(Object component) {
        if (component == null) {
            return null;
        }
        String value = "";
        // EditText is tested first, but either branch reads getText the same way; the text is
        // trimmed below.
        if (component instanceof EditText) {
            value = ((EditText) component).getText().toString();
        } else if (component instanceof TextView) {
            value = ((TextView) component).getText().toString();
        } else {
            // Any other object gives "" without trimming; only a null component gives null.
            return value;
        }
        value = value.trim();
        return value;
    }

    public static String hexToString(String sourceHex, String theCharsetName) {
        if (sourceHex == null) {
            return null;
        }
        // The hex is decoded case-insensitively, and an odd trailing digit is ignored.
        byte[] bytes = hexToBytesUpper(sourceHex);
        Charset charset;
        ByteBuffer buffer;
        // An unknown charset name makes Charset.forName throw.
        charset = Charset.forName(theCharsetName);
        // The buffer is filled and then flipped so the limit covers exactly the written bytes
        // before decoding.
        buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        return charset.decode(buffer).toString();
    }

    public static String replaceChars(String str, String searchChars,
                                      char replaceChar) {
        // Null in either argument gives null, but an empty searchChars returns str unchanged.
        if ((searchChars == null) || (str == null)) {
            return null;
        }
        int chLen = searchChars.length();

        // Each search character is replaced in turn: replaceChars("a=b;c", SEPARATORS, 'D') gives
        // "aDbDc".
        for (int i = 0; i < chLen; i++)
            str = str.replace(searchChars.charAt(i), replaceChar);

        return str;
    }

    /**
     * <b>description：</b>将传入的字节数组转成十六进制String
     *
     * @param bytes 传入的字节数组
     * @return 转换后的String
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the unsigned shift keeps the high nibble in 0..15 for negative bytes,
            // e.g. -1 gives "FF" and 0x0A gives "0A".
            sb.append(digits[(bytes[i] & 0xF0) >>> 4]).append(
                    digits[bytes[i] & 0x0F]);
        }

        return sb.toString();
    }

    /**
     * Returns true if the given <code>CharSequence</code> is null or if it is a
     * zero-length sequence.
     *
     * @param csq The character sequence to check.
     * @return True if the given <code>CharSequence</code> is null or if it is a
     * zero-length sequence.
     */
    public static boolean isNullOrEmpty(CharSequence csq) {
        return (csq == null) || (csq.length() == 0);
    }

    /***
     * 比较 1.如果两个字符串均为NULL，返回true 2.如果只有一个字符串为NULL，返回false
     * 3.如果两个字符串均不为空，两个字符串逐字对比
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        // Identical references, including two nulls, are equal; exactly one null falls through to
        // false.
        if (a == b)
            return true;
        if ((a != null) && (b != null)) {
            int length = a.length();
            if (length == b.length()) {
                // Two Strings use String.equals, and any other CharSequence pair is compared char
                // by char after the lengths match.
                if ((a instanceof String) && (b instanceof String)) {
                    return a.equals(b);
                }
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * isEmpty
     */
    public static boolean isInvalidString(String str) {
        // Treats null, "" and the literal text "null" as invalid; whitespace-only text counts as
        // valid.
        return (TextUtils.isEmpty(str) || "null".equals(str) || "".equals(str));
    }

    /**
     * 校验输入字符串是否有效且指定的长度是否一致
     *
     * @param input
     * @param length
     * @return
     */
    public static boolean hasLength(String input, int length) {
        // The validity check short-circuits first, so input.length() is never reached with null.
        return (!isInvalidString(input) && input.length() == length);
    }

    /**
     * 获取安全的长度
     *
     * @param str
     * @return
     */
    public static int safeLength(CharSequence str) {
        // Null counts as length 0, so callers can compare lengths without a null check.
        return (str == null ? 0 : str.length());
    }

    /**
     * 随机字符串，指定长度
     *
     * @param length
     * @return
     */
    public static String randomHexString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each step appends one hex digit 0..f, so the result has exactly length characters
            // and is uppercased at the end.
            sb.append(Integer.toHexString((int) (Math.random() * 16)));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 获取最后两位，不够两位前面补零
     * <p/>
     * 执行代码：<br>
     * return lastTwoDigits(05);<br>
     * 返回结果：<br>
     * "05"<br>
     * 说明：获取最后两位，不够两位前面补0，空字符串返回null
     */
    public static String lastTwoDigits(Object obj) {
        // An Integer is zero-padded but never cut: 5 gives "05" and 123 gives "123".
        if (obj instanceof Integer) {
            return String.format("%02d", (obj));
        } else if (obj instanceof String) {
            String tmp = (String) obj;
            // A String keeps its last two characters: "123" gives "23".
            if (tmp.length() > 2) {
                return tmp.substring(tmp.length() - 2);
            } else if (tmp.length() < 2) {
                // Only a one-character string gets padded ("5" gives "05"); "" needs two zeros and
                // gives null.
                int len = 2 - tmp.length();
                if (len != 1) {
                    return null;
                }
                tmp = "0" + tmp;
            }
            return tmp;
        }
        return null;
    }

    /**
     * 格式化日期+时间
     * <p/>
     * 执行代码：<br>
     * return formatDateTime("0925","101010");<br>
     * 返回结果：<br>
     * "yyyy-09-25  10:10:10"（yyyy为当前年份）<br>
     * 说明：格式化日期+时间
     */
    public static String formatDateTime(String date, String time) {
        String result = null;
        if (date != null && time != null) {
            // Uses the current calendar year; date must have at least four characters (MMdd) and
            // time at least six (HHmmss), e.g. "0925","101010" gives "<year>-09-25  10:10:10".
            int year = Calendar.getInstance().get(Calendar.YEAR);
            result = year + "-" + date.substring(0, 2) + "-"
                    + date.substring(2, 4) + "  " + time.substring(0, 2) + ":"
                    + time.substring(2, 4) + ":" + time.substring(4, 6);
        }
        return result;

    }

    /***
     * 这个方法用来把字节数组转换为字符串 如果传进来的参数为空那么返回空字符串
     *
     * @param bb
     * @return
     */
    public static String bytesToString(byte[] bb) {
        // Decodes with the platform default charset; null gives "" instead of null.
        return (bb != null ? new String(bb) : "");
    }

    /**
     * isBlank
     */
    public static boolean isBlank(String str) {
        // Like isInvalidString but also rejects text that is only whitespace.
        return (TextUtils.isEmpty(str) || "null".equals(str) || "".equals(str
                .trim()));
    }

    /**
     * 字节数组转换成为一个INT 类型
     * <p/>
     * 保证: 传进来的字节必须是数字类型的 否则抛出NumberFormatException
     *
     * @param bb
     * @return
     */
    public static int bytesToInt(byte[] bb) {
        if (bb == null) {
            return 0;
        }
        String tmpStr = bytesToString(bb);
        // The bytes must spell a decimal int, e.g. {'4','2'} gives 42; anything else throws
        // NumberFormatException.
        return Integer.valueOf(tmpStr);
    }

    /**
     * 获取最后六位，不够六位前面补零
     * <p/>
     * "执行代码：<br>
     * return lastSixDigits(5);<br>
     * 返回结果：<br>
     * "000005"<br>
     * 说明：获取最后六位，不够六位前面补操作"
     *
     * @param obj
     * @return
     */
    public static String lastSixDigits(Object obj) {
        // An Integer is zero-padded to six digits but not cut: 5 gives "000005".
        if (obj instanceof Integer) {
            return String.format("%06d", (obj));
        } else if (obj instanceof String) {
            String tmp = (String) obj;

            // A String keeps its last six characters: "1234567" gives "234567".
            if (tmp.length() > 6) {
                return tmp.substring(tmp.length() - 6);
            } else if (tmp.length() < 6) {
                final String BASE = "000000";
                // Shorter strings get the missing count of zeros in front: "12" gives "000012".
                tmp = BASE.substring(0, 6 - tmp.length()) + tmp;
                return tmp;
            }
            return tmp;
        }
        return null;
    }

    /**
     * 如果str是空字符串或者为"null"字符串，则返回""
     * <p/>
     * 执行代码：<br>
     * return emptyIfNull(null);<br>
     * 返回结果：<br>
     * ""<br>
     * 说明：如果str是空字符串或者为""null""字符串，则返回空字符串
     */
    public static String emptyIfNull(String str) {
        // Null, "" and "null" all map to ""; any other text, including whitespace, is returned as
        // is.
        if (!TextUtils.isEmpty(str) && !"null".equals(str) && !"".equals(str))
            return str;
        else
            return "";
    }

    /**
     * 执行代码：<br>
     * return formatDateAndTime("20131010", "101010");<br>
     * 返回结果：<br>
     * 20131010   10:10:10<br>
     * 说明：格式化日期时间 (日期或时间无效则返回空字符串)
     */
    public static String formatDateAndTime(String date, String time) {
        String result = "";
        if (!isInvalidString(date) && !isInvalidString(time)) {
            // A date of up to four characters is taken as MMdd and gets the current year, so
            // "0925" becomes "<year>09.25"; longer dates are used unchanged.
            if (date.length() <= 4) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                date = year + date.substring(0, 2) + "."
                        + date.substring(2, 4);
            }
            // The time needs at least six characters; three spaces separate it from the date.
            result = date + "   " + time.substring(0, 2) + ":"
                    + time.substring(2, 4) + ":" + time.substring(4, 6);
        }
        return result;
    }

    /**
     * 格式化金额，在域格式中不够12位需高位补零，但显示时不需要。
     * <p/>
     * 应用场景：交易金额显示
     * <p/>
     * 执行代码：<br>
     * return formatAmount("000000000100");<br>
     * 返回结果：<br>
     * "000000001.00"<br>
     * 说明：格式化金额（为空或长度大于12则显示为：0.00 长度不足3位则高位补零）转换如下：
     * 1234====>12.34 1====>0.01
     */
    public static String formatAmount(String amount) {

        // Null, empty or longer than 12 characters all show "0.00".
        if (amount == null || amount.length() == 0 || amount.length() > 12) {
            return "0.00";
        } else {
            // Left-pads with zeros to at least three characters so that two decimals and one
            // integer digit always exist: "1" becomes "001".
            String MAX_FEE = String.format("%3s", amount).replace(' ', '0');
            int len = MAX_FEE.length();
            // The point goes before the last two digits: "001" gives "0.01", "1234" gives "12.34",
            // and "000000000100" gives "0000000001.00" (leading zeros are kept).
            int point = len - 2;
            amount = MAX_FEE.substring(0, point) + "." + MAX_FEE.substring(
                    point, len);

            return amount;
        }
    }

    /**
     * 比较两个数字相等，不相等，大于，小于
     *
     * @param a 第一个值
     * @param b 第二个值
     * @return int(1大于 ,0等于 ,-1小于)
     */
    public static int compareDecimal(String a, String b) {
        // Both values pass through double, so digits beyond double precision are lost; compareTo
        // ignores scale, so "1.0" and "1" give 0; non-numeric input throws.
        BigDecimal tempA = new BigDecimal(Double.valueOf(a));
        BigDecimal tempB = new BigDecimal(Double.valueOf(b));
        return tempA.compareTo(tempB);
    }

    /**
     * 字节数组转字符串
     *
     * @return 如b为null则返回null, 其余则返回一个相应的字符串
     */
    public static String toStringOrNull(byte[] b) {
        // Null stays null here, unlike bytesToString; decoding uses the platform default charset.
        if (b == null)
            return null;

        return new String(b);
    }

    /**
     * 解析金额String 强转Long
     *
     * @param amount
     * @return
     */
    public static long parseAmountCents(String amount) {
        long result = 0;
        // Null or empty gives 0.
        if (amount != null && amount.length() != 0) {
            if ((amount.contains("\\."))) {
                String[] strArr = amount.split("\\.");
                result = Integer.valueOf(strArr[0]);
                result *= 100;
                result += Integer.valueOf(strArr[1]);
            } else if (amount.contains(".")) {
                // The fractional part is added as cents; a single digit counts as tenths:
                // "12.34" gives 1234 and "12.5" gives 1250.
                String[] strArr = amount.split("\\.");
                result = Integer.valueOf(strArr[0]);
                result *= 100;
                result += Integer.valueOf(strArr[1]) * (strArr[1].length() == 1 ? 10 : 1);
            } else {
                // Without a dot the whole string is already taken as cents: "1234" gives 1234.
                result = Long.parseLong(amount);
            }
        }
        return result;
    }

    /**
     * 将两个字段按“长度+内容”拼接（分隔符替换为D，奇数长度补F），以90结尾并补0至16的倍数
     *
     * @param code
     * @param logCode
     * @return
     */
    public static String buildTlvField(String code, String logCode) {
        String resultStr = null;
        if (code == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // Each field is prefixed by its length as two uppercase hex digits, e.g. a 20-character
        // code gives "14".
        result.append(String.format("%02X", code.length()));
        result.append(replaceChars(code, SEPARATORS, 'D'));
        // An odd-length field gets 'F' so the field fills whole bytes: "12345" becomes "0512345F".
        if (code.length() % 2 > 0) {
            result.append("F");
        }
        if (logCode != null) {
            result.append(String.format("%02X", logCode.length()));
            result.append(replaceChars(logCode, SEPARATORS, 'D'));
            if (logCode.length() % 2 > 0) {
                result.append("F");
            }
        } else {
            // A missing second field is written as length "00" with no content.
            result.append("00");
        }
        // "90" marks the end of the fields before padding.
        result.append("90");
        final String BASE_STR = "0000000000000000";
        // Pads with zeros up to the next multiple of 16 characters: code "12345" and no logCode
        // give 12 characters, so four zeros are added for 16; a length already divisible by 16
        // gets sixteen more zeros.
        result.append(BASE_STR.substring(0, 16 - result.length() % 16));
        resultStr = result.toString();
        return resultStr;
    }

    /**
     * 处理金额，2位小数
     *
     * @param amount
     * @return
     */
    public static String formatAmountTwoDecimals(String amount) {

        if (amount == null || amount.length() == 0) {
            return "0.00";
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            // Builds the same padded decimal string as formatAmount, then DecimalFormat drops the
            // leading zeros: "000000000100" gives "1.00".
            if (amount.length() <= 12) {

                String MAX_FEE = String.format("%3s", amount).replace(' ', '0');
                int len = MAX_FEE.length();
                int point = len - 2;
                amount = MAX_FEE.substring(0, point) + "." + MAX_FEE.substring(
                        point, len);

                return df.format(Double.valueOf(amount));
            }
        }
        return "0.00";
    }

    /**
     * 重写equalsIgnoreCase
     *
     * @param a
     * @param b
     * @return
     * @see java.lang.String#equalsIgnoreCase(String)
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // Same lengths and a case-insensitive match over the whole of b; two nulls are equal by
        // reference, and exactly one null gives false.
        return ((a == b) || (a != null) && (b != null) && (a.length() == b.length()) && a
                .regionMatches(true, 0, b, 0, b.length()));
    }

    /**
     * 规则：每四个字符分成一组，中间用空格隔开，最末尾一组不空格。
     *
     * @param strs
     * @return
     */
    public static String splitIntoGroupsOfFour(String strs) {
        if (strs == null)
            return null;
        int len = strs.length();
        int first = 0;
        int last = 4;
        StringBuilder sb = new StringBuilder();
        // Takes chunks of four and adds a space only while characters remain: "1234567890" gives
        // "1234 5678 90".
        while (len > 0) {
            if (len > 4)
                last = 4;
            else
                last = len;
            sb.append(strs.substring(first, first + last));
            first += last;
            len -= last;
            if (len > 0)
                sb.append(' ');
        }
        return sb.toString();
    }

    public static byte[] hexToBytesPadded(String hex) {
        // An odd-length hex gets a trailing 'F' rather than the leading '0' of hexToBytes: "123"
        // gives {0x12, 0x3F}; hex must not be null.
        if (hex.length() % 2 != 0) {
            return hexToBytes(hex + "F");
        } else {
            return hexToBytes(hex);
        }
    }

    /**
     * convert hex String to bytes
     *
     * @param hex
     * @return byte[]
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int hexLen = hex.length();
        // An odd-length hex is left-padded with '0': "ABC" gives {0x0A, 0xBC}.
        if (hexLen % 2 != 0) {
            hex = "0" + hex;
            hexLen = hex.length();
        }
        byte[] bytes = new byte[hexLen];
        hexLen = (hexLen >= 2) ? hexLen / 2 : hexLen;
        byte[] temp = new byte[hexLen];
        byte[] src = hex.getBytes();
        for (int i = 0; i < hex.length() / 2; i++) {
            int higher = 0;
            // ASCII '0'..'9' map to 0..9, lowercase letters from 'a' map to 10 and up, and
            // anything else is taken as an uppercase letter from 'A'.
            if (src[i * 2] >= 48 && src[i * 2] <= 57) {
                higher = src[i * 2] - 48;
            } else if (src[i * 2] >= 97 && src[i * 2] <= 122) {
                higher = (src[i * 2] - 97) + 10;
            } else {
                higher = (src[i * 2] - 65) + 10;
            }

            int lower = 0;
            if (src[i * 2 + 1] >= 48 && src[i * 2 + 1] <= 57) {
                lower = src[i * 2 + 1] - 48;
            } else if (src[i * 2 + 1] >= 97 && src[i * 2 + 1] <= 122) {
                lower = (src[i * 2 + 1] - 97) + 10;
            } else {
                lower = (src[i * 2 + 1] - 65) + 10;
            }
            // Combines the two nibbles: "1A" gives 1<<4 plus 10, which is 0x1A.
            temp[i] = (byte) (higher << 4);
            temp[i] += lower;
        }
        return temp;
    }

    /**
     * hexToBytesUpper将16进制字符串（不区分大小写）转换为字节数组
     */
    public static byte[] hexToBytesUpper(String sourceHex) {

        if (sourceHex == null) {
            return null;
        }

        // Integer division drops a final unpaired hex digit.
        int theBytesNum = sourceHex.length() / 2;
        byte[] value = new byte[theBytesNum];
        // Uppercasing first lets hexCharToByte, which knows only uppercase digits, accept
        // lowercase input.
        String upperStr = sourceHex.toUpperCase();
        char[] theCharArray = upperStr.toCharArray();
        byte higher, lower, temp;
        for (int i = 0; i < theBytesNum; i++) {
            temp = hexCharToByte(theCharArray[i * 2]);
            // The high nibble is shifted into the top four bits and ORed with the low nibble: "4F"
            // gives 0x4F.
            higher = (byte) (temp << 4);
            temp = hexCharToByte(theCharArray[i * 2 + 1]);
            lower = temp;
            value[i] = (byte) (higher | lower);
        }
        return value;

    }

    /**
     * 十六进制转换成汉字
     *
     * @param sourceHex
     * @return
     */
    public static String hexToUtf8(String sourceHex) {
        if (sourceHex == null) {
            return null;
        }
        String theCharsetName = "UTF-8";
        Charset charset;
        ByteBuffer buffer;
        byte[] bytes = hexToBytesUpper(sourceHex);
        charset = Charset.forName(theCharsetName);
        // The decoded bytes are wrapped, flipped and decoded as UTF-8, e.g. "C3A9" gives "é".
        buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        return charset.decode(buffer).toString();
    }

    /**
     * 字符串转换成十六进制字符
     *
     * @param sourceStr
     * @return
     */
    public static String stringToHex(String sourceStr) {

        if (sourceStr == null) {
            return null;
        }

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Encodes with the platform default charset, two uppercase hex digits per byte: "A1" gives
        // "4131".
        byte[] bs = sourceStr.getBytes();

        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xF0 before shifting keeps negative bytes in range, e.g. -1 gives
            // 'F','F'.
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0xF]);
        }

        return sb.toString().trim();

    }

    /**
     * 卡号掩码：保留前4位和后4位，中间用*替换；长度不超过8位时返回空字符串
     *
     * @param cardNo 卡号
     * @return 掩码后的卡号
     */
    public static String maskCardNumber(String cardNo) {
        if (cardNo == null) {
            return null;
        }
        int len = cardNo.length();
        int halfLen = 0;

        // Only lengths above eight are masked, and halfLen is the number of middle characters that
        // get hidden.
        if (len > 8) {
            halfLen = len - 8;
        }

        StringBuilder strBuilder = new StringBuilder();
        if (halfLen > 0) {
            strBuilder.append(cardNo, 0, 4);
            // Takes halfLen stars from the literal starting at index 4, so a 16-digit number gets
            // eight stars.
            strBuilder.append("*******************************", 4, 4 + halfLen);
            // Keeps everything after the masked part, which is always the last four characters.
            strBuilder.append(cardNo.substring(4 + halfLen));
        }
        // At eight characters or fewer nothing was appended, so the result is "".
        return strBuilder.toString();
    }

    /**
     * 生成6位系统追踪号
     *
     * @param sSysTrance
     * @return
     */
    public static String incrementSixDigits(String sSysTrance) {
        if (sSysTrance == null) {
            return null;
        }
        int iSysTranceNum = Integer.valueOf(sSysTrance);
        iSysTranceNum += 1;
        // The pattern pads to at least six digits without cutting: "000123" gives "000124", and
        // "999999" gives "1000000"; a non-numeric value throws.
        DecimalFormat df = new DecimalFormat("000000");
        return df.format(iSysTranceNum);
    }

    /**
     * 生成自增流水号
     *
     * @param origin
     * @return
     */
    public static String sequenceNumber(String origin) {
        // Values of up to six characters are incremented and zero-padded: "000041" gives "000042".
        if (origin == null || origin.length() <= 6) {
            int originInt = Integer.valueOf(origin);
            originInt += 1;
            return String.format("%06d", originInt);
        } else {
            // Longer values return characters 2..7 without incrementing, e.g. "20123456" gives
            // "123456", which needs at least eight characters.
            return origin.substring(2, 8);
        }
    }

    /**
     * parse String , then get the first two char and convert them to int
     *
     * @param origin
     * @return
     */
    public static int parseFirstTwo(String origin) {
        final int PART_LENGTH = 2; // part the first two
        String temp;
        // Only strings longer than two are cut to their first two characters; "0512" gives 5, and
        // "7" is parsed whole as 7.
        if (origin != null && origin.length() > PART_LENGTH) {
            temp = origin.substring(0, PART_LENGTH);
        } else {
            temp = origin;
        }
        // Non-numeric text throws NumberFormatException.
        return Integer.valueOf(temp);
    }

    /**
     * 卡号校验
     *
     * @param cardNumber
     * @return
     */
    public static boolean isValidCardNumber(String cardNumber) {
        if (isInvalidString(cardNumber)) {
            return false;
        }
        // check length : ordinarily 13 - 19
        if (safeLength(cardNumber) < 13 || safeLength(cardNumber) > 19) {
            return false;
        }

        // cut check digit
        String cardNumberBody = cardNumber.substring(0, cardNumber.length() - 1);
        // Computes the expected Luhn digit from all but the last character, so "4111111111111111"
        // expects 1 from "411111111111111".
        char checkDigit = luhnCheckDigit(cardNumberBody);
        if (checkDigit == 'N') {
            return false;
        }
        boolean result;
        // Valid only if the last character equals the computed digit.
        result = cardNumber.charAt(cardNumber.length() - 1) == checkDigit;
        return result;
    }

    /**
     * 银联卡校验码检验
     *
     * @param suffixedNumericString 不包括校验码的数字串
     * @return 校验码, 为字符'N'表示异常
     */
    public static char luhnCheckDigit(String suffixedNumericString) {
        if (suffixedNumericString == null
                || suffixedNumericString.trim().length() == 0) {
            return 'N';
        }

        // Only ASCII-free digit strings pass this check; any non-digit, including a space, gives
        // 'N'.
        if (!suffixedNumericString.matches("\\d+")) {
            return 'N';
        }

        char[] digits = suffixedNumericString.trim().toCharArray();
        int sum = 0;

        int count = 0;
        // count is 0 at the rightmost digit, so doubling starts there because the check digit will
        // sit to its right.
        for (int i = digits.length - 1; i >= 0; --i, count++) {
            int digit = digits[i] - '0';
            if (count % 2 == 0) {
                // A doubled digit is replaced by the sum of its digits: 7 gives 14, which becomes
                // 1+4=5.
                digit = ((digit * 2) / 10) + ((digit * 2) % 10);
            }
            sum += digit;
        }

        int m = sum % 10;
        // The check digit brings the total to a multiple of 10: a sum of 29 gives '1', and a sum
        // ending in 0 gives '0'.
        return (m == 0) ? '0' : (char) ('0' + (10 - m));
    }

    /**
     * 空或只包含空格的字符串
     *
     * @param str
     * @return
     */
    public static boolean isBlankString(String str) {
        // Unlike isBlank, the literal "null" is not counted as blank here.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 防止空指针
     *
     * @param string
     * @return
     */
    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * 首字母大写
     *
     * @param str
     * @return
     */
    public static String capitalize(String str) {
        if (isInvalidString(str))
            return str;
        if (Character.isLowerCase(str.charAt(0))) {
            // Shifts the first char down by 32, the ASCII case gap, e.g. 'a' becomes 'A'; invalid
            // strings including "null" come back unchanged.
            return String.valueOf((char) (str.charAt(0) - 32)) + str.substring(1);
        } else
            return str;
    }

    /**
     * 首字母小写
     *
     * @param str
     * @return
     */
    public static String uncapitalize(String str) {
        if (isInvalidString(str))
            return str;
        if (Character.isUpperCase(str.charAt(0))) {
            // Shifts the first char up by 32, e.g. 'A' becomes 'a'.
            return String.valueOf((char) (str.charAt(0) + 32)) + str.substring(1);
        } else
            return str;
    }

    public static String reverse(String data) {
        int len = safeLength(data);
        if (len <= 1) { // null、空串或单个字符无需反转
            return data;
        }
        // Half the length is enough swaps; for odd lengths the middle char stays in place, so
        // "abcde" swaps two pairs.
        int sqr = len >> 1;
        char[] chs = data.toCharArray();

        // Swaps char i with its mirror at len-i-1, working on UTF-16 chars rather than code
        // points.
        for (int i = 0; i < sqr; i++) {
            char tmp = chs[i];
            chs[i] = chs[len - i - 1];
            chs[len - i - 1] = tmp;
        }
        return new String(chs);
    }

    /**
     * 全角转半角
     */
    public static String toHalfWidth(String str) {
        if (isInvalidString(str))
            return str;
        char[] array = str.toCharArray();
        int len = array.length;
        for (int i = 0; i < len; i++) {
            // The ideographic space U+3000 becomes an ASCII space.
            if (array[i] == 0x3000) {
                array[i] = 0x0020;
            } else if (0xFF01 <= array[i] && array[i] <= 0xFF5E) {
                // Full-width forms U+FF01..U+FF5E move down by 0xFEE0 to ASCII U+0021..U+007E,
                // e.g. U+FF21 becomes 'A'.
                array[i] -= 0xFEE0;
            } else {
                array[i] = array[i];
            }
        }
        return new String(array);
    }

    /**
     * 半角转全角
     */
    public static String toFullWidth(String str) {
        if (isInvalidString(str))
            return str;
        char[] array = str.toCharArray();
        int len = array.length;
        for (int i = 0; i < len; i++) {
            if (array[i] == 0x0020) {
                // The ASCII space becomes the ideographic space U+3000.
                array[i] = 0x3000;
            } else if (0x21 <= array[i] && array[i] <= 0x7E) {
                // Printable ASCII U+0021..U+007E moves up by 0xFEE0 into the full-width block,
                // e.g. 'A' becomes U+FF21.
                array[i] += 0xFEE0;
            } else {
                array[i] = array[i];
            }
        }
        return new String(array);
    }

    /**
     * 判断一个字符串是不是全为空格
     *
     * @param inStr 输入字符串
     * @return 是否
     */
    public static boolean isAllSpaces(String inStr) {
        // Null and "" are reported as not all spaces.
        if ((null != inStr) && (inStr.length() > 0)) {

            int len = inStr.length();
            for (int i = 0; i < len; i++) {
                // Only the ASCII space counts, so tabs or U+3000 make the result false.
                if (' ' != inStr.charAt(i)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
