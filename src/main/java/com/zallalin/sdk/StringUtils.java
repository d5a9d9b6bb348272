/*
 * Static helpers for card-transaction text: padding and trimming numeric fields such as serial
 * numbers, operator codes and amounts in cents, converting between hex text, BCD and byte arrays,
 * grouping and masking card numbers, checking card numbers with the Luhn check digit, and building
 * a combined track 2 and track 3 block. Many methods answer null, an empty string or "0.00" for
 * null or empty input, while several parse with Integer.valueOf and throw NumberFormatException on
 * non-digit text. Some methods chain together: checkBankCard calls getBankCardCheckCode and
 * length, formatLklTrackData runs MAG_SEPARATOR through replaceChars, both hexString2String
 * overloads decode the bytes from hexStringToByte, and str2BcdPaddingF pads before calling
 * str2Bcd. The class holds only constants and cannot be instantiated.
 */
package com.zallalin.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Set;

public class StringUtils {

	public static final String EMPTY = "";

	/**
	 * 密钥发送磁道分割符
	 */
	public static final String MAG_SEPARATOR = "=<>:;?";

	/**
	 * Alternates newline and space; formatPrintText takes a prefix of at most 64 characters, so
	 * every newline it appends is followed by a space.
	 */
	public static final String FEED_STRING = "\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n ";

	private StringUtils() {
		// Throwing here means that even a reflective call cannot create an instance, so the class
		// is reached only through its static members.
		throw new UnsupportedOperationException("Initialize the abnormal...");
	}

	/**
	 * 格式化字符串-不足位数左边补0
	 * >>>>>>>>>
	 * @param number
	 *          待格式化的数字
	 * @param targetLength
	 *          目标字符串长度
	 * @return 非空字符串
	 */
	public static String StringFormatNo(int number, int targetLength) {
		String str = "";
		if (targetLength == String.valueOf(number).length()) {
			str += number + "";
		} else {
			// A number with more digits than targetLength gives a negative len, so the loop does
			// nothing and the number comes back unpadded. Example: 42 with length 5 gives len 3
			// and "00042".
			int len = targetLength - String.valueOf(number).length();
			String tempStr = "";
			for (int i = 0; i < len; i++) {
				tempStr += "0";
			}
			str = tempStr + number;
		}
		return str;
	}

	/**
	 * 判断字符串是否是固定的长度
	 * 
	 * @param string
	 * @param length
	 * @return true 字符串不为空并且 字符串长度等于参数 length
	 */
	public static boolean StringIsLegal(String  string,int length){
		// This goes through isEmpty(String), so the text "null" counts as empty and returns false
		// even when length is 4.
		if (!isEmpty(string)){
			return string.length() == length;
		}
		return false;
	}
	/**
	 * 将byte[] 转换为 Str
	 * >>>>>>>
	 * 
	 * @param bcds
	 * @return 若参数为null,返回null
	 */
	public static String bcd2Str(byte[] bcds) {
		if (bcds == null) {
			return null;
		}
		// Each byte becomes two characters, high nibble first, written as uppercase hex digits.
		// Example: {0x12, 0xAB} gives "12AB".
		char temp[] = new char[bcds.length * 2], val;

		for (int i = 0; i < bcds.length; i++) {
			// Masking after the unsigned shift drops sign bits from negative bytes; values 10 to
			// 15 map to 'A' to 'F'.
			val = (char) (((bcds[i] & 0xf0) >>> 4) & 0x0f);
			temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');

			val = (char) (bcds[i] & 0x0f);
			temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
		}
		return new String(temp);
	}

	/**
	 * 将Intent携带的key-val数据生成String
	 * >>>>>>>>>>>>
	 * 
	 * @param bundle
	 * @return 若参数为null, 返回null
	 */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null)
			return null;
		// Produces "Bundle{ key => value; ... }Bundle" in key-set order; a null value is
		// concatenated as "null".
		String res = "Bundle{";
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			res += " " + key + " => " + bundle.get(key) + ";";
		}
		res += " }Bundle";
		return res;
	}

	public static String bytetoStr(byte[] data) {
		if (data == null) {
			return null;
		}
		// Decodes with the platform default charset, the same way formatByteToString does.
		return new String(data);
	}

	/**
	 * 检测银行卡号码是否合法
	 * >>>>>>>>>>
	 * @param cardNO
	 *          银行卡号码
	 * @return true 号码合法
	 */
	public static boolean checkBankCard(String cardNO) {
		if (isEmpty(cardNO)){
			return false;
		}

		// Only 13 to 19 characters are accepted before the check digit is computed.
		if ((length(cardNO) < 13) || (length(cardNO) > 19)) {
			return false;
		}

		// The check digit is computed from every character but the last and then compared with the
		// last one. Example: body 411111111111111 sums to 29, giving '1', which matches
		// 4111111111111111; 'N' means the body held a non-digit.
		char bit = getBankCardCheckCode(cardNO.substring(0, cardNO.length() - 1));
		if (bit == 'N') {
			return false;
		}
		return cardNO.charAt(cardNO.length() - 1) == bit;
	}

	/**
	 * 比较两个浮点数
	 * >>>>>>>>>>>
	 * @param f1
	 * @param f2
	 * @return <br/>
	 *         -1 : f1小于f2 <br/>
	 *          0 : f1等于f2 <br/>
	 *         1 : f1大f2
	 */
	public static int compareDouble(String f1,String f2){
		// Both strings are parsed to double and their exact binary values are compared, so "0.1"
		// and "0.10" give 0; BigDecimal.compareTo returns -1, 0 or 1, and text that is not a
		// number throws NumberFormatException.
		BigDecimal bigDecimal1=new BigDecimal( Double.valueOf(f1));
		BigDecimal bigDecimal2=new BigDecimal( Double.valueOf(f2));
		return bigDecimal1.compareTo(bigDecimal2);
	}
	/**
	 * 将时间格式转化为时间
	 * >>>>>>>>>
	 * @return 包含4个元素的数组 <br/>
	 *         [0] --hour 段1<br/>
	 *         [1] --minute 段1<br/>
	 *         [2] --hour 段2<br/>
	 *         [3] --minute 段2<br/>
	 */
	public static int[] convertUserTime(String userTime) {

		if (userTime == null)
			return null;
		// Colons are removed before the split, so "08:30-17:45" becomes "0830-1745" and yields {8,
		// 30, 17, 45}; the first two digits of each half are the hour. Input without '-' throws
		// ArrayIndexOutOfBoundsException on temp[1].
		userTime = userTime.trim().replace(":", "");

		String[] temp = userTime.split("-");
		if (temp != null) {
			int[] hours = { Integer.valueOf(temp[0].substring(0, 2)),
					Integer.valueOf(temp[0].substring(2)),
					Integer.valueOf(temp[1].substring(0, 2)),
					Integer.valueOf(temp[1].substring(2)), };
			return hours;
		}
		return null;
	}

	public static boolean equals(CharSequence cs1, CharSequence cs2) {
		if (cs1 == cs2) {
			return true;
		}
		// Two nulls are equal because of the identity check above; a single null or a length
		// difference returns false before any character is read.
		if ((cs1 == null) || (cs2 == null) || (cs1.length() != cs2.length())) {
			return false;
		}
		// Two Strings use String.equals; other CharSequence pairs are compared character by
		// character below.
		if ((cs1 instanceof String) && (cs2 instanceof String)) {
			return cs1.equals(cs2);
		}
		// 逐字符比较
		for (int i = 0; i < cs1.length(); i++) {
			if (cs1.charAt(i) != cs2.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否忽略大小写的比较
	 * <p/>
	 * 
	 * @param a
	 * @param b
	 * @return true 字符串相等
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		// Both null gives true and one null gives false; equal lengths are required, then
		// regionMatches with ignoreCase compares every character.
		return (a == b) ? true : ((a != null) && (b != null) && (a.length() == b.length())) ? a
				.regionMatches(true, 0, b, 0, b.length()) : false;
	}

	/**
	 * amount args[0]："000000000130" <br/>
	 *         args[1]: "000000001234.01"
	 * @param amount
	 * 
	 * @return 1.30 <br/>
	 *         1234.01
	 * 
	 * 格式化amount 返回0.00
	 */
	public static String formatAmount(String amount) {
		// A 13-character input is split at the dot, and zeros are stripped from the integer part
		// only, with its last digit always kept. Example: "0000000012.34" gives "12.34" and
		// "0000000000.50" gives "0.50".
		if (amount.length() == 13) {
			String buf0[] = amount.split("\\.");
			for (int i = 0; i < buf0[0].length(); i++) {
				if (i == buf0[0].length() - 1) {
					return amount.substring(i, amount.length());
				} else if (buf0[0].charAt(i) != '0') {
					return amount.substring(i, amount.length());
				}
			}
		} else if (amount.length() == 12) {
			// A 12-character input loses its leading zeros in the same way, with no dot added:
			// "000000000130" gives "130". Other lengths fall through to "0.00", and null throws
			// NullPointerException at the first length check.
			for (int i = 0; i < amount.length(); i++) {
				if (i == amount.length() - 1) {
					return amount.substring(i, amount.length());
				} else if (amount.charAt(i) != '0') {
					return amount.substring(i, amount.length());
				}
			}
		}
		return "0.00";
	}

	/**
	 * amount args[0]："100" <br/>
	 * 
	 * @return 1.00
	 * 
	 * 格式化amount 返回0.00
	 */
	public static String formatAmountDouble(String amount) {
		if (amount == null || amount.length() == 0 || amount.length() > 12) {
			return "0.00";
		}
		// The input is treated as cents: a dot goes before the last two digits, and the result is
		// formatted with two decimals using the default locale's symbols. Example: "100" gives
		// "1.00", "5" gives "0.05", "123456" gives "1234.56".
		DecimalFormat df = new DecimalFormat("0.00");
		// %3s left-pads with spaces only when the text is shorter than 3; replacing spaces with
		// '0' turns those into leading zeros, along with any spaces already in the input.
		String afterAmount = String.format("%3s", amount).replace(' ', '0');
		int l = afterAmount.length();
		String a = afterAmount.substring(0, l - 2);
		String b = afterAmount.substring(l - 2, l);
		String myamount = a + "." + b;
		return df.format(Double.valueOf(myamount));
	}

	/**
	 * 交易金额形式: 输入可能形如 0.00 或者 0
	 * -->返回单位为分的long型数值，若输入为null或""，返回0
	 * 
	 * @param amount
	 * @return
	 */
	public static long formatAmountInt(String amount) {
		if (amount == null || amount.length() == 0) {
			return 0;
		}
		if (amount.contains("\\.") || amount.contains(".")) {
			String buf0[] = amount.split("\\.");
			// The integer part times 100 plus the fraction in cents, so "12.05" gives 1205 and
			// "12.5" gives 1250.
			return Integer.valueOf(buf0[0]) * 100L + Integer.valueOf(buf0[1]) * (buf0[1].length() == 1 ? 10 : 1);
		} else {
			// Input without a dot is taken as a count already in cents, so "250" gives 250.
			return Long.parseLong(amount);
		}
	}

	public static String formatAmountString(String amount) {
		// Uses the same cents split as formatAmountDouble but returns the text without parsing, so
		// leading zeros survive: "000100" gives "0001.00" and "7" gives "0.07".
		if (amount == null || amount.length() == 0 || amount.length() > 12) {
			return "0.00";
		}
		String afterAmount = String.format("%3s", amount).replace(' ', '0');
		int l = afterAmount.length();
		String a = afterAmount.substring(0, l - 2);
		String b = afterAmount.substring(l - 2, l);
		return a + "." + b;
	}

	/**
	 * 转换byte数组为int
	 * >>>>>>>>>>>>>
	 * 
	 * @param buffer
	 * @return 若参数为null,返回0
	 */
	public static int formatByteToInt(byte[] buffer) {
		if (buffer == null)
			return 0;
		// The bytes are decoded as text and parsed as a decimal int, so they must hold digit
		// characters. An empty array or any non-digit throws NumberFormatException.
		return Integer.valueOf(formatByteToString(buffer));
	}

	/**
	 * 转换byte数组为String
	 * >>>>>>>>>>>>
	 * @param buffer
	 * @return 若参数为null,返回"";
	 */
	public static String formatByteToString(byte[] buffer) {
		if (buffer != null) {
			return new String(buffer);
		}
		return "";
	}

	/**
	 * 格式化卡号
	 * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	 * @param cardNOString
	 * @return 若null,返回null
	 */
	public static String formatCardNOString(String cardNOString) {
		if (cardNOString == null) {
			return null;
		} else {
			int length = cardNOString.length();
			int head = 0;
			StringBuilder thisyy = new StringBuilder();
			// Groups of four are taken from the left with single spaces between them, and the last
			// group holds the remainder: "12345678901" gives "1234 5678 901"; "" gives "".
			while (length > 0) {
				int sectionLen = length > 4 ? 4 : length;

				thisyy.append(cardNOString.substring(head, head + sectionLen));
				length -= sectionLen;
				if (length > 0) {
					thisyy.append(" ");
				}
				head += sectionLen;
			}
			return thisyy.toString();
		}
	}

	/**
	 * 格式化消费流水号
	 * >>>>>>>>>>>>>>>>>>>>>
	 * @param serialNum
	 *          --{输入可能形如000054或者200000001633} -- 从中间取6位有效流水
	 * @return 6位流水号
	 */
	public static String formatConsumeNoString(String serialNum) {
		// Input longer than six characters must have at least eight, and returns the characters at
		// indexes 2 to 7: "200000001633" gives "000000". Shorter input is parsed, incremented and
		// zero-padded, so "000054" gives "000055"; null reaches the parse and throws
		// NumberFormatException.
		if (serialNum != null && serialNum.length() > 6) {
			return serialNum.substring(2, 8);
		} else {
			int no = Integer.valueOf(serialNum);
			no++;
			return String.format("%06d", no);
		}
	}

	/**
	 * 处理交易的时候获取到的交易类型
	 * >>>>>>>
	 * @param transType
	 * @return 交易类型
	 */
	public static int formatConsumeType(String transType) {
		// Only the first two characters are parsed: "221" gives 22 and "5" gives 5.
		if (transType != null && transType.length() > 2) {
			transType = transType.substring(0, 2);
		}
		int thistranstype = Integer.valueOf(transType);
		return thistranstype;
	}

	/**
	 * 日期,时间格式从冲正交易需要的数据中返回"YYYY-MM-DD  HH:mm:ss"
	 * >>>>>>>>>>>>
	 * @param oldTransYMD
	 * @param oldTransHMS
	 * @return 失败，null
	 */
	public static String formatDateAndTime(String oldTransYMD,
			String oldTransHMS) {
		if (oldTransYMD == null || oldTransHMS == null) {
			return null;
		} else {

			// oldTransYMD is read as MMDD and oldTransHMS as HHmmss. The year comes from the
			// device clock, and two spaces separate the date from the time; inputs shorter than 4
			// or 6 characters throw StringIndexOutOfBoundsException.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			String month = oldTransYMD.substring(0, 2);
			String day = oldTransYMD.substring(2, 4);
			String hour = oldTransHMS.substring(0, 2);
			String minute = oldTransHMS.substring(2, 4);
			String second = oldTransHMS.substring(4, 6);
			String transTime = year + "-" + month + "-" + day + "  " + hour
					+ ":" + minute + ":" + second;

			return transTime;
		}
	}

	/**
	 * 2、3磁道信息的生成
	 * @param track2
	 * @param track3
	 * @return 组合磁道信息
	 */
	public static String formatLklTrackData(String track2, String track3) {
		if (track2 == null) {
			return null;
		}
		StringBuilder tmp = new StringBuilder();
		// Each track is preceded by its character count as two uppercase hex digits, so 37
		// characters give "25".
		tmp.append(String.format("%02X", track2.length()));
		tmp.append(replaceChars(track2, StringUtils.MAG_SEPARATOR, 'D'));
		// An odd-length track gets a trailing 'F' so the track text has an even length.
		if ((track2.length() % 2) > 0) {
			tmp.append("F");
		}
		if (track3 != null) {
			tmp.append(String.format("%02X", track3.length()));
			tmp.append(replaceChars(track3, StringUtils.MAG_SEPARATOR, 'D'));
			if ((track3.length() % 2) > 0) {
				tmp.append("F");
			}
		} else {
			// A missing track 3 is written as a zero count.
			tmp.append("00");
		}
		tmp.append("90");
		// Pads with '0' to the next multiple of 16; because the remainder is subtracted from 16, a
		// length already at a multiple gets 16 more zeros. Example: track2 "1234=5678" gives "09"
		// + "1234D5678" + "F" + "00" + "90" = 16 characters, then 16 zeros.
		tmp.append("0000000000000000".substring(0,
				16 - (tmp.length() % 16)));
		return tmp.toString();
	}

	/**
	 * 设置签到操作员号
	 * >>>>>>>>>>
	 * @param userId
	 * @return 传回空字符串的时候是空操作员
	 */
	public static String formatMessageOperCode(String userId) {
		// The result always has exactly three characters: shorter ids are right-padded with spaces
		// ("7" gives "7  "), longer ids keep their first three, and null gives three spaces.
		if (userId != null) {
			if (userId.length() < 3) {
				userId = userId + "   ".substring(userId.length());
			} else {
				userId = userId.substring(0, 3);
			}
		} else {
			userId = "   ";
		}
		return userId;
	}

	public static String formatPrintText(String dataString) {
		if (dataString == null || "".equals(dataString))
			return dataString;
		// The split removes the run of trailing newlines, so d[0] is the text before them. Input
		// made only of newlines splits into an empty array and takes the else branch.
		String[] d = dataString.split("\n+$");
		if (d != null && d.length > 0) {
			// Each trailing newline is replaced by four characters of feed, which is two
			// newline-space pairs, capped at 64: "abc\n" gives "abc\n \n ".
			int l = 4 * (dataString.length() - d[0].length());
			return d[0] + FEED_STRING.substring(0, l > 64 ? 64 : l);
		} else {
			int l = dataString.length() * 4;
			dataString = FEED_STRING.substring(0, l > 64 ? 64 : l);
			return dataString;
		}
	}

	/**
	 * 格式化流水号
	 * >>>>>>>>>>>
	 * 
	 * @param mSerialNum
	 *          流水号
	 * @return 返回格式为 0 0 1 2 3 4 的6位流水号
	 */
	public static String formatSerialNum(String mSerialNum) {
		if (mSerialNum == null) {
			return null;
		} else {
			// Parses, adds one and pads to six digits: "001233" gives "001234". DecimalFormat does
			// not truncate, so 999999 gives "1000000".
			int num = Integer.valueOf(mSerialNum);
			num++;

			DecimalFormat df = new DecimalFormat("000000");

			return df.format(Long.valueOf(num));
		}
	}

	/**
	 * 格式化交易日期和时间
	 * >>>>>>>>>>
	 * @param transDate
	 * @param transTime
	 * @return
	 */
	public static String formatTime(String transDate, String transTime) {
		if (isEmpty(transDate) || isEmpty(transTime)) {
			return "";
		}
		String thisTransDate = transDate;
		// A date of four characters or fewer is read as MMDD and becomes yyyyMM.DD, using the
		// current year. Longer dates are used as given, and three spaces come before HH:mm:ss.
		if (thisTransDate.length() <= 4) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			String month = thisTransDate.substring(0, 2);
			String day = thisTransDate.substring(2, 4);

			thisTransDate = year + month + "." + day;
		}

		String hour = transTime.substring(0, 2);
		String minute = transTime.substring(2, 4);
		String second = transTime.substring(4, 6);

		String transTime2 = thisTransDate + "   " + hour + ":" + minute + ":"
				+ second;
		return transTime2;

	}

	/**
	 * 格式化流水号、批次号 如果是String 返回后6位字符串 如果是Integer 返回后6位字符串
	 * >>>>>>>>>>>>
	 * 
	 * @param obj
	 * @return 若参数为Object, 返回null，否则返回结果
	 */
	public static String formatTransactionTrace(Object obj) {
		if (obj instanceof Integer) {
			// Integers are zero-padded to at least six digits but never cut: 123 gives "000123".
			return String.format("%06d", obj);
		} else if (obj instanceof String) {
			String num = (String) obj;
			// Strings keep their last six characters or are left-padded with zeros: "12345678"
			// gives "345678", "42" gives "000042". Any other type, including null, gives null.
			if (num.length() > 6) {
				num = num.substring(num.length() - 6);
			} else if (num.length() < 6) {
				num = "000000".substring(0, 6 - num.length()) + num;
			}
			return num;
		}
		return null;
	}

	/**
	 * 返回2位的号码字符串
	 * >>>>>>>>>>>>>
	 * @param obj
	 * @return 结果为null，说明参数既不是Integer也不是String，或为空字符串
	 */
	public static String formatUserId(Object obj) {
		if (obj instanceof Integer) {
			// Integers pad to two digits, and strings keep their last two characters.
			return String.format("%02d", obj);
		} else if (obj instanceof String) {
			String temp = (String) obj;
			if (temp.length() > 2) {
				temp = temp.substring(temp.length() - 2);

			} else if (temp.length() < 2) {
				// Only a one-character string reaches this test and gets a leading zero ("7" gives
				// "07"); the empty string returns null.
				if (1 == 2 - temp.length()) {
					temp = "0" + temp;
				} else {
					return null;
				}
			}
			return temp;
		}
		return null;
	}

	/**
	 * 获得打印金额
	 * >>>>>>>>>
	 * 
	 * @param amount
	 *          交易金额
	 * @return
	 */
	public static String getAmountForPrint(float amount) {
		// Rounds to cents and divides as float, so trailing zeros are dropped: 3.456f gives
		// "3.46", and 12.5f gives "12.5".
		return String.valueOf((float) Math.round(amount * 100) / 100);
	}

	/**
	 * 生成银行卡校验位
	 * >>>>>>>>>>
	 * @param nonCheckCodeCardId
	 * @return 出错时将返回N
	 */
	public static char getBankCardCheckCode(String nonCheckCodeCardId) {
		if (nonCheckCodeCardId == null
				|| nonCheckCodeCardId.trim().length() == 0
				|| !nonCheckCodeCardId.matches("\\d+")) {
			// 如果传的不是数据返回N
			return 'N';
		}
		// Luhn sum: walking from the rightmost digit, positions 0, 2, 4 and so on are doubled
		// because the check digit will sit to their right. A doubled value above 9 is replaced by
		// its digit sum (7 gives 14, which gives 5), and the returned digit makes the total a
		// multiple of 10.
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhmSum = 0;
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				k = k / 10 + k % 10;
			}
			luhmSum += k;
		}
		return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}

	/**
	 * 获得随机的16进制数
	 * >>>>>>>>>>>
	 * @param len
	 * @return 若len为0, 返回结果为空字符串
	 */
	public static String getHexRandom(int len) {
		// Appends len independent hex digits, each from Math.random, then uppercases them; len 0
		// or below gives "".
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<len;i++){
			builder.append(Integer.toHexString((int) (16*Math.random())));
		}
		return builder.toString().toUpperCase();
		
	}

	/**
	 * 获得随机的整数
	 * >>>>>>>>>>
	 * @param len
	 * @return 若len为0, 返回结果为空字符串
	 */
	public static String getRandomNum(int len) {
		// Same scheme as getHexRandom with decimal digits; leading zeros can occur.
		String randomStr = "";
		for (int n = 0; n < len; n++) {
			int temp = (int) (10 * Math.random());
			randomStr += String.valueOf(temp);
		}
		return randomStr;
	}

	/**
	 * 字符串处理 判断是不是空
	 * >>>>>>>>>>>>
	 * @param string
	 * @return 不为空 返回原字符串，否则返回""
	 */
	public static String getString(String string) {
		// The literal text "null" is also mapped to "", in line with isEmpty(String).
		if (TextUtils.isEmpty(string) || "null".equals(string)
				|| "".equals(string)) {
			string = "";
		}
		return string;
	}

	/**
	 * 获取文本框内容
	 * 
	 * @param obj
	 * @return 若对象为EditText或TextView, 返回文本内容
	 *         		否则,为null--返回null, Object类型-- ""字符串
	 */
	public static String getText(Object obj) {
		if(obj==null){
			return null;
		}
		String text = "";
		// Text from either view type is trimmed; any other non-null object gives "", while null
		// gives null.
		if (obj instanceof EditText) {
			text = ((EditText) obj).getText().toString();
		} else if (obj instanceof TextView) {
			text = ((TextView) obj).getText().toString();
		} else {
			return "";
		}

		return (text == null) ? "" : text.trim();
	}

	/**
	 * 转换GBK string 为 byte array of UTF-8 encoding
	 * >>>>>>>>>>>>>>>>>>>>
	 * 
	 * @param s
	 * @return utf-8字节数组
	 */
	public static byte[] getUTF8BytesFromGBKString(String s) {
		// Encodes the UTF-16 characters of s as UTF-8 by hand. The buffer holds three bytes per
		// char, which is enough because a surrogate pair (two chars) needs only four bytes.
		// Example: 'A' gives 41, U+00E9 gives C3 A9, and null s throws NullPointerException.
		int n = s.length();
		byte[] utfBytes = new byte[3 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			int m = s.charAt(i);
			if (m < 128 && m >= 0) {
				utfBytes[k++] = (byte) m;
				continue;
			}
			if (m < 0x800) {
				utfBytes[k++] = (byte) (0xc0 | (m >> 6));
				utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
				continue;
			}
			// A matched pair of surrogates becomes one code point written in four bytes, and i
			// skips the low half; a lone surrogate falls through to the three-byte case.
			if (Character.isHighSurrogate((char) m) && i + 1 < n && Character.isLowSurrogate(s.charAt(i + 1))) {
				int cp = Character.toCodePoint((char) m, s.charAt(++i));
				utfBytes[k++] = (byte) (0xf0 | (cp >> 18));
				utfBytes[k++] = (byte) (0x80 | ((cp >> 12) & 0x3f));
				utfBytes[k++] = (byte) (0x80 | ((cp >> 6) & 0x3f));
				utfBytes[k++] = (byte) (0x80 | (cp & 0x3f));
				continue;
			}
			// Other chars are written as three bytes: U+4E2D gives E4 B8 AD.
			utfBytes[k++] = (byte) (0xe0 | (m >> 12));
			utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
			utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
		}
		// The array is cut to the k bytes actually written, which are fewer than 3n whenever any
		// char took fewer than three bytes.
		if (k < utfBytes.length) {
			byte[] tmp = new byte[k];
			System.arraycopy(utfBytes, 0, tmp, 0, k);
			return tmp;
		}
		return utfBytes;
	}

	/**
	 * 转换GBK 为 UTF-8
	 * >>>>>>>>>>>>>>>>
	 * 
	 * @param s
	 * @return UTF-8字符串
	 */
	public static String getUTF8StringFromGBKString(String s) {
		try {
			// Every Java platform must support UTF-8, so the InternalError branch is not expected
			// to run.
			return new String(getUTF8BytesFromGBKString(s), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new InternalError();
		}
	}

	/**
	 * 转换16进制编码到字符串 >>>>>>>>
	 * 
	 * @param value
	 * @return 失败返回null,否则返回结果
	 */
	public static String hexString2String(String value) {
		if (value == null) {
			return null;
		}
		// Hex pairs become bytes and are decoded as UTF-8; Charset.decode replaces malformed
		// sequences with the replacement character rather than throwing.
		byte[] bytes = hexStringToByte(value);
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		// flip sets the limit to the bytes just written and the position to zero, so decode reads
		// all of them.
		bb.flip();
		CharBuffer cb = cs.decode(bb);

		return cb.toString();
	}

	/**
	 * 转换16进制编码到字符串 >>>>>>>>
	 * @param value
	 * @param coding
	 *          编码字符集
	 * @return 若失败返回null, 否则转化结果
	 */
	public static String hexString2String(String value, String coding) {
		if (value == null) {
			return null;
		}
		byte[] bytes = hexStringToByte(value);
		// Charset.forName throws for an unknown or illegal charset name.
		Charset cs = Charset.forName(coding);
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();
		CharBuffer cb = cs.decode(bb);

		return cb.toString();
	}

	/**
	 * 转换十六进制编码值为byte数组
	 * >>>>>>>>>>>>>>>>>>>
	 * @param value
	 * @return 若参数为null,返回null; 否则返回结果
	 */
	public static byte[] hexStringToByte(String value) {
		byte[] result=null;
		if (value == null)
			return null;
		
		// Two hex characters make one byte after upper-casing, and a trailing odd character is
		// ignored: "1aF0" gives {0x1A, 0xF0}.
		result = new byte[value.length() / 2];
		char[] temp = value.toUpperCase().toCharArray();

		for (int i = 0; i < result.length; i++) {
			int byte1 = toByte(temp[i * 2]) << 4;
			byte byte2 = toByte(temp[i * 2 + 1]);
			result[i] = (byte) (byte1 | byte2);
		}
		return result;
	}

	/**
	 * PAN隐藏中间位的实现
	 * >>>>>>>>>>>
	 * @return 前4位和后4位保留、中间以*替换的卡号 <br/>
	 *         null 卡号为null <br/>
	 *         空字符串 卡号不超过8位
	 */
	public static String hideCardNO(String cardNo) {
		
		if(cardNo==null){
			return null;
		}
		
		int length = cardNo.length();
		int hideBitNum = 0;
		// Only cards longer than eight characters are masked; shorter ones give "". Example:
		// "1234567890123456" hides 8 digits and gives "1234********3456".
		if (length > 8) {
			hideBitNum = length - 8;
		}
		StringBuilder builder=new StringBuilder();
		if (hideBitNum > 0) {
			builder.append(cardNo, 0, 4);
			builder.append("*******************************",4,4+hideBitNum);
			builder.append(cardNo.substring(4+hideBitNum));
		}
		return builder.toString();
	}

	/**
	 * 判断是否全为大写字符
	 * @param cs
	 * @return 不为空 -字符串全为大写
	 */
	public static boolean isAllUpperCase(CharSequence cs) {
		// Null or empty gives false; digits and spaces also give false, because
		// Character.isUpperCase is false for them.
		if ((cs == null) || isEmpty(cs)) {
			return false;
		}
		int sz = cs.length();
		for (int i = 0; i < sz; i++) {
			if (!Character.isUpperCase(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(CharSequence cs) {
		// Unlike isEmpty(String), the text "null" counts as non-empty here; a call with a static
		// type of String selects the other overload.
		return cs == null || cs.length() == 0;
	}

	/**
	 * 是否空字符串 null="null"="" 则空
	 * >>>>>>>>>>>>>
	 * 
	 * @param st
	 * @return 空字符串
	 */
	public static boolean isEmpty(String st) {
		// TextUtils.isEmpty already covers null and ""; the extra test also makes the text "null"
		// empty.
		boolean ret = TextUtils.isEmpty(st) || "null".equals(st)
				|| "".equals(st);
		return ret;
	}

	/**
	 * 判断字符串金额是否为空 null="null"="" 则空
	 * >>>>>>>>>>>
	 * 
	 * @param amount
	 * @return true 则空
	 */
	public static boolean isEmptyAmount(String amount) {
		// Whitespace-only text counts as empty too; the trim runs only after null has been ruled
		// out.
		boolean ret = TextUtils.isEmpty(amount) || "null".equals(amount)
				|| "".equals(amount.trim());
		return ret;
	}

	public static boolean isSpace(String str) {
		// trim removes every char up to ' ', so tabs and newlines count as space here.
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * 判断字符串是不是全是空格
	 * >>>>>>>>>>>>>>>>>>>
	 * @param inputValue
	 * @return 字符串为空,返回false
	 */
	public static boolean isStringAllSpace(String inputValue) {
		// Only the ASCII space counts, unlike isSpace; an empty string gives false.
		if (inputValue == null || inputValue.length() <= 0)
			return false;
		int len = inputValue.length();
		for (int i = 0; i < len; i++) {
			if (' ' != inputValue.charAt(i))
				return false;
		}
		return true;
	}

	/**
	 * CharSequence length
	 * >>>>>>>>>>>>>>>>>>>>>>>>
	 * 
	 * @return 字符序列长度, 若字符序列为null,返回0
	 */
	public static int length(CharSequence cs) {
		return (cs == null) ? 0 : cs.length();
	}

	/**
	 * 首字母小写
	 * @param str
	 * @return 大写，返回小写字符串；否则原字符串返回<br/>
	 * 空字符串也返回空字符串
	 */
	public static String lowerFirstLetter(String str) {

		// Adding 32 maps 'A' to 'Z' onto 'a' to 'z': "Name" gives "name".
		if (!isEmpty(str) && Character.isUpperCase(str.charAt(0))) {
			return String.valueOf((char) (str.charAt(0) + 32))
					+ str.substring(1);
		}
		return str;
	}

	/**
	 * 如果字符串为null，返回空字符串
	 * >>>>>>>>>
	 * @param value
	 * @return 若为null， 返回空字符串，否则原字符串返回
	 */
	public static String null2Length0(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 将出现的密钥分割字符替换
	 * >>>>>>>
	 * @param str
	 * @param oldChars
	 * @param newChar
	 * @return 若参数为null,返回null
	 */
	public static String replaceChars(String str, String oldChars, char newChar) {
		if (oldChars == null || str == null)
			return null;
		int l = oldChars.length();
		// Every occurrence of each char in oldChars is replaced in turn: ("12=34?", MAG_SEPARATOR,
		// 'D') gives "12D34D".
		for (int i = 0; i < l; i++) {
			str = str.replace(oldChars.charAt(i), newChar);
		}
		return str;
	}
	/**
	 * 字符串反转
	 * @param s String object.
	 * @return 若长度<=1,则返回原字符串<br/>
	 * 若参数为null,结果也null
	 */
	public static String reverse(String s){
		int l=length(s);
		if(l<=1){
			return s;
		}
		// l>>1 swaps run from both ends toward the middle, and an odd middle char stays in place:
		// "abcde" gives "edcba".
		int a=l>>1;
		char[] c=s.toCharArray();
		char temp;
		for(int i=0,j=0;i<a;i++){
			temp=c[i];
			j=l-i-1;
			c[i]=c[j];
			c[j]=temp;
		}
		return new String(c);
	}

	/**
	 * 将二磁道数据按照指定的分割符分割
	 * >>>>>>>>>>>>>>>>>>>
	 * @param data
	 * @return 失败返回null
	 */
	public static String[] splitTrack2Data(String data) {
		if (data != null) {
			// The character class holds the same six separators as MAG_SEPARATOR; "1234=5678"
			// gives ["1234", "5678"], and split drops trailing empty fields.
			return data.split("[=><:;\\?]");
		} else {
			return null;
		}

	}

	/**
	 * 转换字符串为BCD编码
	 * >>>>>>>>>>>>>>
	 * 
	 * @param asc
	 *          输入字符串
	 * @return 若为null,则返回null
	 */
	public static byte[] str2Bcd(String asc) {
		if (asc == null) {
			return null;
		}
		int len = asc.length();
		int mod = len % 2;

		// Odd-length input gets a leading "0" so that every pair fills one byte, high nibble
		// first: "123" becomes "0123" and gives {0x01, 0x23}.
		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}

		byte abt[] = new byte[len];
		if (len >= 2) {
			len = len / 2;
		}

		byte bbt[] = new byte[len];
		// Uses platform-charset bytes; for ASCII digits and letters that is one byte per char,
		// which the pair indexing relies on.
		abt = asc.getBytes();
		int j, k;

		int _len = asc.length();
		for (int p = 0; p < _len / 2; p++) {
			// Digits give 0 to 9, and letters give 10 upward from 'a' or 'A'.
			if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
				j = abt[2 * p] - '0';
			} else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
				j = abt[2 * p] - 'a' + 0x0a;
			} else {
				j = abt[2 * p] - 'A' + 0x0a;
			}

			if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
				k = abt[2 * p + 1] - '0';
			} else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
				k = abt[2 * p + 1] - 'a' + 0x0a;
			} else {
				k = abt[2 * p + 1] - 'A' + 0x0a;
			}

			int a = (j << 4) + k;
			byte b = (byte) a;
			bbt[p] = b;
		}
		return bbt;
	}

	/**
	 * 
	 * 转换字符串为BCD编码,若为奇数,需要填F补偶
	 * >>>>>>>>>>>>
	 * @param asc
	 *          输入字符串
	 * @return BCD编码
	 */
	public static byte[] str2BcdPaddingF(String asc) {
		// Unlike str2Bcd's leading zero, odd input gets a trailing 'F': "123" gives {0x12, 0x3F}.
		// A null argument throws NullPointerException here.
		if ((asc.length() % 2) != 0) {
			asc += "F";
		}
		return str2Bcd(asc);
	}

	/**
	 * 将String类型转为十六进制编码
	 * >>>>>>>>>>>>>
	 * 
	 * @param s
	 * @return 十六进制字符串, 若参数为null,返回null
	 */
	public static String string2HexString(String s) {
		if (s == null) {
			return null;
		} else {
			char HS[] = "0123456789ABCDEF".toCharArray();
			String result = "";
			// Bytes come from the platform default charset, and each one becomes two uppercase hex
			// digits: "A1" gives "4131".
			byte bytes[] = s.getBytes();
			for (int i = 0; i < bytes.length; i++) {
				int high = (bytes[i] & 0xF0) >> 4;
				result += HS[high];
				result += HS[bytes[i] & 0x0F];
			}
			return result.trim();
		}
	}

	private static byte toByte(char c) {
		// Returns the char's index in the uppercase hex alphabet; a char not in it gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 全角转换成半角
	 * 
	 * @param input
	 *          String.
	 * @return 半角字符串.
	 */
	public static String toDBC(String input) {
		if (isEmpty(input)) {
			return input;
		}
		char c[] = input.toCharArray();
		for (int i = 0, l = c.length; i < l; i++) {
			// The ideographic space U+3000 becomes ' ', and full-width forms U+FF01 to U+FF5E drop
			// by 65248 (0xFEE0) to '!' through '~', so U+FF21 gives 'A'.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			} else {
				c[i] = c[i];
			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * 半角转换成全角
	 * 
	 * @param input
	 *          String.
	 * @return 全角字符串
	 */
	public static String toSBC(String input) {
		if (isEmpty(input)) {
			return input;
		}
		char c[] = input.toCharArray();
		for (int i = 0, l = c.length; i < l; i++) {
			// Reverses toDBC: ' ' becomes U+3000, and '!' to '~' rise by 65248, so 'A' gives
			// U+FF21.
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] >= '!' && c[i] <= '~') {
				c[i] = (char) (c[i] + 65248);

			} else {
				c[i] = c[i];
			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * 首字母大写
	 * @param str
	 * @return 若字符串首字母为小写，则转换为大写；否则<br/>
	 * 空字符串也返回""
	 */
	public static String upperFirstLetter(String str){
		
		// Subtracting 32 maps 'a' to 'z' onto 'A' to 'Z': "name" gives "Name".
		if(!isEmpty(str)&&Character.isLowerCase(str.charAt(0))){
			return String.valueOf((char)(str.charAt(0)-32))+str.substring(1);
		}
		return str;
	}
	
}
