/*
 * Keeps the device's tag slots as a list of TagInfoBean sorted by index. The private constructor
 * parses thirty eight-character offset-and-length entries into beans numbered 1 to 30, and getTag
 * maps a 1-based index to its list position.
 */
package com.seltarix.mpos.sdk.bluetooth.tag;

import com.seltarix.mpos.sdk.tlv.codec.TlvCodec;
import com.seltarix.mpos.sdk.tlv.impl.TlvCodecImpl;

import java.util.Collections;
import java.util.LinkedList;

/**
 * TagInfoBean 的队列
 *
 */
public class TagInfoList {

    private static int tagBase = 0x79;

    private LinkedList tags;


    private TagInfoList(String tlvString) {
        parseTags(tlvString);
    }


    public TagInfoList() {

    }


    /**
     * 创建TLV的编解码器
     */
    public static TlvCodec createCodec(int lengthType) {
        return new TlvCodecImpl();
    }


    private LinkedList getTags() {
        return tags;
    }


    private void parseTags(String tlvString) {
        tags = new LinkedList();
        for (int index = 0; index < 30; index++) {
            TagInfoBean tagInfo = new TagInfoBean(index + 1);
            // Entry i spans characters 8i to 8i+8, so the string needs at least 240 characters or
            // substring throws.
            tagInfo.parseOffsetLen(tlvString.substring(index << 3, (index + 1) << 3));
            tags.add(tagInfo);
        }
        Collections.sort(tags);
    }


    private void setTags(LinkedList tags) {
        this.tags = tags;
    }


    private TagInfoBean getTag(int index) {
        return (TagInfoBean) tags.get(index - 1);
    }

}
