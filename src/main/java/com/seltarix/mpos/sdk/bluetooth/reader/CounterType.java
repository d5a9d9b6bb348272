/*
 * Defines the serial number and batch number counters, each with a tag index, a device offset and
 * a length that CardReaderDevice uses to save and read them. The constructor adds 121 to the given
 * start and fixes the length at 5 for both constants, so serialNum sits at offset 121 and batchNum
 * at 126.
 */
package com.seltarix.mpos.sdk.bluetooth.reader;

import com.seltarix.mpos.sdk.util.HexUtils;

/**
 * Counter的类型<br>
 * 流水号 & 批次号
 *
 */
public enum CounterType {


    serialNum(1, 0, 5), batchNum(2, 5, 5);


    private int index;
    private int start, length;


    private void setIndex(int index) {
        this.index = index;
    }


    private void setStart(int start) {
        this.start = start;
    }


    private void setLength(int length) {
        this.length = length;
    }


    CounterType(int index, int start, int length) {
        this.index = index;
        // 起始位置在基址 121 之后
        this.start = start + 121;
        this.length = 5;
    }


    /**
     * start 和 length 数据的Hex String
     */
    private String startLengthHex() {
        String offsetHex = HexUtils.intToHex(start, 4);
        String lengthHex = HexUtils.intToHex(length, 4);
        return new StringBuilder(offsetHex).append(lengthHex).toString();
    }


    /**
     * 标识 合成
     */
    private static String headerHex() {
        return new StringBuilder("00").append(serialNum.startLengthHex())
                .append(batchNum.startLengthHex()).toString();
    }


    public int getIndex() {
        return index;
    }


    public int getStart() {
        return start;
    }


    public int getLength() {
        return length;
    }

}
