/*
 * Parses TLV data written as a hex string into TlvModel entries, either as an ordered list or as a
 * map keyed by tag. Both builders move a cursor through the string. getTag reads one or two tag
 * bytes, getLengthAndPosition reads the length in short or long form and returns the new cursor,
 * and the value then takes two hex characters per byte. substr and len tolerate null strings and
 * out-of-range indices.
 */
package com.talnerel.wallet.iso8583.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlvTools {

    /**
     * Keeps repeated tags in input order. Through len and substr, a null string yields an empty
     * list, and a value cut short by the end of the string is taken as far as it goes, which ends
     * the loop.
     */
    public static List<TlvModel> builderTlvList(String tlvString) {
        List<TlvModel> tlvs = new ArrayList<TlvModel>();
        int position = 0;
        while (position != len(tlvString)) {
            // 获取tag
            String _hexTag = getTag(tlvString, position);
            position += _hexTag.length();
            LPositonModel l_position = getLengthAndPosition(tlvString, position);
            int _vl = l_position.getVl();
            position = l_position.getPosition();

            // 取值
            String _value = substr(tlvString, position, position + _vl * 2);
            position += _value.length();
            tlvs.add(new TlvModel(_hexTag, _vl, _value));
        }
        return tlvs;
    }

    /**
     * A repeated tag replaces the earlier entry. Unlike builderTlvList, this uses length and
     * substring directly, so a null string or a value running past the end throws.
     */
    public static Map<String, TlvModel> builderTlvMap(String tlvString) {
        Map<String, TlvModel> tlvs = new HashMap<String, TlvModel>();
        int position = 0;
        while (position != tlvString.length()) {
            // 获取tag
            String _hexTag = getTag(tlvString, position);
            position += _hexTag.length();
            LPositonModel l_position = getLengthAndPosition(tlvString, position);
            int _vl = l_position.getVl();
            position = l_position.getPosition();

            // 取值
            String _value = tlvString.substring(position, position + _vl * 2);
            position += _value.length();
            tlvs.put(_hexTag, new TlvModel(_hexTag, _vl, _value));
        }
        return tlvs;
    }

    private static LPositonModel getLengthAndPosition(String tlvString, int position) {
        String temp = tlvString.substring(position, position + 2);

        int l = Integer.parseInt(temp, 16);
        String hexl = null;
        int pos = 0;
        // With bit 7 clear, the byte is the length itself, e.g. "10" gives 16. With it set, the
        // low 7 bits count the length bytes that follow, e.g. "8180" gives 128, with the cursor
        // moved 4 characters.
        if (((l >>> 7) & 0x01) == 0) {
            hexl = tlvString.substring(position, position + 2);
            pos = position + 2;
        } else {
            int _L_Len = l & 0x7F;
            hexl = tlvString.substring(position + 2, position + 2 + _L_Len * 2);
            pos = position + 2 + _L_Len * 2;
        }
        return new LPositonModel(Integer.parseInt(hexl, 16), pos);
    }

    private static String getTag(String tlvString, int position) {
        int _t = Integer.parseInt(substr(tlvString, position, position + 2), 16);
        // Low five bits all set mark a two-byte tag: 0x9F & 0x1F is 0x1F, so "9F26" is read whole,
        // while "82" gives 0x02 and stays one byte. Only one- and two-byte tags are read.
        if ((_t & 0x1F) == 0x1F) {
            return tlvString.substring(position, position + 4);
        } else {
            return tlvString.substring(position, position + 2);
        }
    }

    /**
     * Negative indices count back from the end, end is clamped to the length, and a start past end
     * gives "". For example, substr("ABCDEF", -2, 10) turns start into 4 and end into 6, returning
     * "EF".
     */
    public static String substr(String string, int start, int end) {
        if (null == string) return null;
        if (end < 0) {
            end = string.length() + end;

        }
        if (start < 0) {
            start = string.length() + start;
        }
        if (end > string.length()) end = string.length();
        if (start > end) return "";
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        return string.substring(start, end);
    }

    public static int len(String string) {
        if (null == string) return 0;
        return string.length();
    }
}
