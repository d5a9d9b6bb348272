package com.talnerel.payment.data.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads IC card data (field 55) as BER-TLV.
 */
public class ParamUtils {

    /**
     * Tag (hex) to value (hex) of the TLV data; an empty or null text gives an empty map.
     *
     * @throws IllegalArgumentException when the data is not well-formed TLV
     */
    public static Map<String, String> parse(String hex) {
        Map<String, String> out = new LinkedHashMap<>();
        if (hex == null || hex.isEmpty()) {
            return out;
        }
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException("IC数据格式错误:" + hex.length());
        }
        int i = 0;
        while (i < hex.length()) {
            int start = i;
            int first = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            if ((first & 0x1f) == 0x1f) {
                do {
                    need(hex, i, 2);
                    first = Integer.parseInt(hex.substring(i, i + 2), 16);
                    i += 2;
                } while ((first & 0x80) != 0);
            }
            String tag = hex.substring(start, i);
            need(hex, i, 2);
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            if (len > 0x80) {
                int n = len & 0x7f;
                need(hex, i, 2 * n);
                len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
                i += 2 * n;
            }
            need(hex, i, 2 * len);
            out.put(tag.toUpperCase(), hex.substring(i, i + 2 * len));
            i += 2 * len;
        }
        return out;
    }

    private static void need(String hex, int at, int n) {
        if (at + n > hex.length()) {
            throw new IllegalArgumentException("IC数据不完整:" + at);
        }
    }
}
