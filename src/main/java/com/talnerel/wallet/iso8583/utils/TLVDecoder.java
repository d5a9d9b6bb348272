package com.talnerel.wallet.iso8583.utils;

/**
 * 将TLV字节流转换为数据
 *
 */
public interface TLVDecoder {

    /**
     * 将数据流转换为TLV的对象数组
     *
     * @param tlvData TLV字节流
     * @return TLV对象数组
     */
    public TLVObject[] decode(byte[] tlvData);
}
