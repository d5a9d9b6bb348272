package com.talnerel.wallet.iso8583.utils;

/**
 * 将TLV对象数组转换为byte
 *
 */
public interface TLVEncoder {

	/**
	 * 将TLV对象数组转换为byte
	 *
	 * @param tlvList TLV对象数组
	 * @return TLV字节流
	 */
	public byte[] encode(TLVObject[] tlvList);
}
