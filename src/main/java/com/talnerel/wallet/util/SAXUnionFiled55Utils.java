package com.talnerel.wallet.util;

import com.talnerel.base.util.LogUtils;

/**
 * Logs the tags of an IC card's field 55 (BER-TLV, hex), one tag a line.
 */
public class SAXUnionFiled55Utils {

    private static final String TAG = "Field55";

    /**
     * @throws IllegalArgumentException when the text is empty or is no well-formed TLV
     */
    public static void Log55(String field55) {
        if (field55 == null || field55.isEmpty() || field55.length() % 2 != 0) {
            throw new IllegalArgumentException("field 55 is empty or not hex");
        }
        int i = 0;
        while (i < field55.length()) {
            int tagStart = i;
            int first = Integer.parseInt(field55.substring(i, i + 2), 16);
            i += 2;
            if ((first & 0x1F) == 0x1F) {
                // multi-byte tag: more bytes while bit 8 is set
                int next;
                do {
                    next = Integer.parseInt(field55.substring(i, i + 2), 16);
                    i += 2;
                } while ((next & 0x80) != 0);
            }
            String tag = field55.substring(tagStart, i);
            int length = Integer.parseInt(field55.substring(i, i + 2), 16);
            i += 2;
            if ((length & 0x80) != 0) {
                int lengthBytes = length & 0x7F;
                length = Integer.parseInt(field55.substring(i, i + 2 * lengthBytes), 16);
                i += 2 * lengthBytes;
            }
            if (i + 2 * length > field55.length()) {
                throw new IllegalArgumentException("field 55 is cut short at tag " + tag);
            }
            LogUtils.debug(TAG, tag + " = " + field55.substring(i, i + 2 * length));
            i += 2 * length;
        }
    }
}
