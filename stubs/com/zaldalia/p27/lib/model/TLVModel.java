// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.model.TLVModel: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.model;

/** One TLV item as DCCharUtils.praseTLVStr reads it. */
public class TLVModel {
    private final int tLen;
    private final char tag;
    private final char tag2;
    private final int len;
    private final String value;

    public TLVModel(int tLen, char tag, char tag2, int len, String value) {
        this.tLen = tLen;
        this.tag = tag;
        this.tag2 = tag2;
        this.len = len;
        this.value = value;
    }

    public int getTLen() {
        return tLen;
    }

    public char getTag() {
        return tag;
    }

    public char getTag2() {
        return tag2;
    }

    public int getLen() {
        return len;
    }

    public String getValue() {
        return value;
    }
}
