/*
 * Holds one indexed tag slot: its offset and length in the device area, and its value as a hex
 * string. It reads and writes an eight-character offset-and-length pair through parseOffsetLen and
 * offsetLenHex. It reads and writes a four-character byte count followed by the value through
 * parseValue and valueLengthHex. Beans sort by index through compareTo, which TagInfoList uses to
 * order its slots.
 */
package com.seltarix.mpos.sdk.bluetooth.tag;

import com.seltarix.mpos.sdk.log.Logger2;
import com.seltarix.mpos.sdk.util.HexUtils;

/**
 * 带变量信息的TagInfoBean
 *
 */
public final class TagInfoBean implements Comparable {

    private static int fieldWidth = 4;
    private final String logTag = TagInfoBean.class.getSimpleName();
    private int index;
    private boolean offsetSet = false;
    private boolean valueSet = false;
    private int offset;
    private int len;
    private String value;


    public TagInfoBean(int index) {
        this.index = index;
    }


    /**
     * A negative result puts this bean first, so sorting orders beans by ascending index.
     */
    private int diffIndex(TagInfoBean otherBean) {
        return this.index - otherBean.index;
    }


    /**
     * 获取index的hex
     */
    private String indexHex() {
        return HexUtils.intToHex(index, 2);
    }


    /**
     * value 长度(到字节)
     */
    private int valueByteLength() {
        // Two hex characters make one byte, so "0A1B" has byte length 2; an odd length rounds
        // down, and a null value throws NullPointerException.
        return value.length() / 2;
    }


    /**
     * 获取index
     */
    private int getIndex() {
        return index;
    }


    private void setIndex(int index) {
        this.index = index;
    }


    /**
     * 获取偏移量
     */
    public int getOffset() {
        return offset;
    }


    public void setOffset(int offset) {
        this.offset = offset;
    }


    /**
     * 获取值
     *
     * @return 字符串
     */
    private String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    private boolean isOffsetSet() {
        return offsetSet;
    }


    /**
     * 返回value是否设置过值
     */
    private boolean isValueSet() {
        return valueSet;
    }


    /**
     * 获取值的长度
     *
     * @return 如果未设置，返回0
     */
    public int getLen() {
        return len;
    }


    public void setLen(int len) {
        this.len = len;
    }


    /**
     * 解析 长度 + 值 格式的数据
     *
     */
    public void parseValue(String tlvString) {
        String length = tlvString.substring(0, 4);
        // A count of 0000 or FFFF marks the slot as unset and leaves the earlier value in place.
        // Otherwise the count is in bytes, so the value is twice that many characters after the
        // prefix; "0002ABCD" gives "ABCD".
        if (length.equalsIgnoreCase("0000") || length.equalsIgnoreCase("FFFF")) {
            valueSet = false;
        } else {
            this.valueSet = true;
            this.value = tlvString.substring(4, (Integer.parseInt(length, 16) << 1) + 4);
        }
        Logger2.debug(logTag, "tagInfoBean:" + this.toString());
    }


    /**
     * 转换成offset 和 len hex 格式
     *
     * @return 8个字符
     */
    public String offsetLenHex() {
        // Each part is four hex digits, so offset 121 with len 5 becomes "00790005".
        return new StringBuilder(HexUtils.intToHex(offset, 4)).append(HexUtils.intToHex(len, 4)).toString();
    }


    /**
     * 分析Tag的偏移量和长度
     *
     * @param offsetLen
     */
    public void parseOffsetLen(String offsetLen) {
        // All zeros or all F means no offset, and offset and len keep their earlier values;
        // otherwise "0079000A" gives offset 121 and length 10.
        if (offsetLen.equalsIgnoreCase("00000000") || offsetLen.equalsIgnoreCase("FFFFFFFF")) {
            offsetSet = false;
        } else {
            offsetSet = true;
            offset = Integer.parseInt(offsetLen.substring(0, 4), 16);
            len = Integer.parseInt(offsetLen.substring(4, 8), 16);
        }
    }


    @Override
    public int compareTo(Object otherObj) {
        // Comparing with anything other than a TagInfoBean throws ClassCastException.
        TagInfoBean otherBean = (TagInfoBean) otherObj;
        return diffIndex(otherBean);
    }


    /**
     * 获取 长度 + 值
     *
     * @return 4个字符的字节长度，后接value
     */
    public String valueLengthHex() {
        // The prefix counts bytes, not characters, so value "ABCD" becomes "0002ABCD", the form
        // parseValue reads back.
        return new StringBuilder(HexUtils.intToHex(valueByteLength(), 4)).append(value).toString();
    }


    public int bitStart() {
        // Each index takes four positions counted from 1, so index 1 starts at 1, index 2 at 5 and
        // index 3 at 9.
        return ((index - 1) << 2) + 1;
    }


    @Override
    public String toString() {
        return "TagInfoBean [index=" + index + ", offset=" + offset + ", len=" + len + ", value="
                + value + "]";
    }

}
