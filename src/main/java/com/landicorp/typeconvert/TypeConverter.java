/*
 * Converts between big-endian byte arrays and int values, and between hex text and byte arrays.
 * hexToBytes maps each character through hexCharToNibble, and invalid input gives null or 0
 * instead of an exception.
 */
package com.landicorp.typeconvert;

import com.landicorp.logging.AppLogger;

public class TypeConverter {	
	private static final String logTag = "landi_tag_andcomlib_TypeTrans";
	
	/**
	 * Gives 0 to 15 for a hex digit in either case and -1 for any other character. hexToBytes
	 * treats -1 as failure.
	 */
	private static byte hexCharToNibble(char hexChar) {
	    byte ret;
	    if (hexChar >= '0' && hexChar <= '9') {
	        ret = (byte) (hexChar - '0');
	    } else if (hexChar >= 'a' && hexChar <= 'f') {
	        ret = (byte) (hexChar - 'a' + 10);
	    } else if (hexChar >= 'A' && hexChar <= 'F') {
	        ret = (byte) (hexChar - 'A' + 10);
	    } else {
	        ret = -1;
	    }

	    return ret;
	}
    /**
     * byte数组转int
     * @param src	需转换的byte数组
     * @return		转换后的int值
     */
	public static int bytesToInt(byte[] src) {
		int len = src.length;
		// An array longer than four bytes gives 0, the same result as a real zero or an empty
		// array.
		if (len > 4) {
			return 0;
		}
		
		int ret = 0;
		for (int i = 0; i < len; i++) {
			// The first byte is most significant, and & 0xff stops negative bytes from
			// sign-extending. For example, {0x01, 0x02} gives 258. With four bytes and a top byte
			// of 0x80 or more, the result is negative.
			ret += ((src[i] & 0xff) << ( (len - 1 - i) * 8));
		}
		
		AppLogger.logVerbose(logTag, "byte2Int ret = " + ret);
		return ret;
	}

	/**
	 * int转换为byte数组
	 * @param value		需转换的int数值
	 * @param len		转换后byte数组的长度[小于等于4]
	 * @return			转换后的byte数组
	 */
	public static byte[] intToBytes(int value, int len) {
		if (len > 4 || len <= 0) {
			return null;
		}
		
		byte[] ret = new byte[len];
		for (int i = 0; i < len; i++) {
			// Keeps only the low len bytes, in big-endian order. For example, 0x12345678 with len
			// 2 gives {0x56, 0x78}.
			ret[i] = (byte) ((value >> ( (len - 1 - i) * 8)) & 0xff);
		}
		
		return ret;
	}
	/**
	 * 十六进制字符串转换为Byte类型数组
	 * @param str 要转换的字符串
	 * @return 返回转换后的byte数组
	 */
	public static byte[] hexToBytes(String str) {
		// An empty string passes this check and yields an empty array.
		if (str == null || str.length() % 2 != 0) {
			AppLogger.logVerbose(logTag, "hexString2ByteArray: hexStr % 2 != 0");
			return null;
		}
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			//取两个字符，将其转换为一个字节
			char c0 = str.charAt(2 * i);
			char c1 = str.charAt(2 * i + 1);
			byte b0 = hexCharToNibble(c0);
			byte b1 = hexCharToNibble(c1);
			if (b0 < 0 || b1 < 0)
			{
				return null;
			}
			//将一个字节高低位结合转换为byte
			b[i] = (byte) ((b0 << 4) + b1);//drop high bits , only low 8 bit has meaning
		}
		return b;
	}
	
	/**
	 * Byte类型数组转换为十六进制字符串，每个byte后加空格
	 * @param bytes 要转换的byte数组
	 * @return 返回转换后的字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		if(null==bytes){
			return null;
		}
		StringBuilder str=new StringBuilder();
		for(byte b: bytes){
			// Formats the unsigned value as two lowercase digits and a space, so the result ends
			// with a trailing space. For example, {0x0A, -1} gives "0a ff ".
			str.append(String.format("%02x ",b));
		}
		return str.toString();
	}
}
