/*
 * Reads and writes named terminal parameters kept in one fixed-layout byte block on the device.
 * The constructor lays out the fields one after another. Single-field calls read or write just
 * that field's bytes at its offset. The bulk calls read the whole block, decode or patch fields at
 * their offsets, and write the block back from offset 0. Reads retry for as long as the device
 * stays connected.
 */
package com.mf.mpos.yeepay;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParamterHelper {
	private static String TAG = "DeviceParamterHelper";
	/**
	 * Each value is {length, offset, format}. Format 0 is GBK text, 1 is one signed byte, 2 is a
	 * two-byte integer and 4 is a four-byte integer.
	 */
	HashMap<DeviceParamter, int[]> dinfo = new HashMap<DeviceParamter, int[]>();
	/**
	 * Next free offset, advanced by each putdinfo call. After the constructor it is 299, the total
	 * layout length.
	 */
	int index = 0;
	/**
	 * The order of the calls fixes every offset, so inserting or moving a field shifts all the
	 * fields after it. For example, TrmnlNo is bytes 0..7, MerchNo is 8..22, MerchNm is 80..139
	 * and PosSN is 269..298.
	 */
	public DeviceParamterHelper() {
		putdinfo(DeviceParamter.DeviceParamTrmnlNo, 8);
		putdinfo(DeviceParamter.DeviceParamMerchNo, 15);
		putdinfo(DeviceParamter.DeviceParamBatchNo, 6);
		putdinfo(DeviceParamter.DeviceParamFlowNo, 6);
		putdinfo(DeviceParamter.DeviceParamSignFlag, 1);
		putdinfo(DeviceParamter.DeviceParamSettleFlag, 1);
		putdinfo(DeviceParamter.DeviceParamParamterVersion, 16);
		putdinfo(DeviceParamter.DeviceParamParamterTaskId, 8);
		putdinfo(DeviceParamter.DeviceParamSoftVersion, 11);
		putdinfo(DeviceParamter.DeviceParamSoftTaskId, 8);
		putdinfo(DeviceParamter.DeviceParamMerchNm, 60);
		putdinfo(DeviceParamter.DeviceParamDebitTotalAmount, 4, 4);
		putdinfo(DeviceParamter.DeviceParamDebitTotalCount, 4, 4);
		putdinfo(DeviceParamter.DeviceParamCreditTotalAmount, 4, 4);
		putdinfo(DeviceParamter.DeviceParamCreditTotalCount, 4, 4);
		putdinfo(DeviceParamter.DeviceParamSignedDate, 14);
		putdinfo(DeviceParamter.DeviceParamLastOrderPrintStatus, 1);
		putdinfo(DeviceParamter.DeviceParamMerchCode, 11);
		putdinfo(DeviceParamter.DeviceParamPosYear, 4);
		putdinfo(DeviceParamter.DeviceParamUpadteUrl, 64);
		putdinfo(DeviceParamter.DeviceParamPosDate, 14);
		putdinfo(DeviceParamter.DeviceParamUnconfirmRecord, 4, 4);
		putdinfo(DeviceParamter.DeviceParamTmsFlag, 1);
		putdinfo(DeviceParamter.DeviceParamPosSN, 30);
	}

	/**
	 * Command 0x8003 reads len bytes from offset. A shorter reply is zero-padded to len. A
	 * communication error or a failure status gives null.
	 */
	byte[] GetDeviceParams(int offset, int len) {
		MessageSend msend = new MessageSend(0x8003);
		msend.Add((short) offset);
		msend.Add((short) len);
		MessageRecv mrecv = MessageComm.blue_comm_prc(msend);
		GetDeviceParamsResult Result = new GetDeviceParamsResult();
		Result.commResult = mrecv.getCommRet();
		if (Result.commResult == CommEnum.COMMRET.NOERROR) {
			Result.bsucc = mrecv.readByte() == 0;
			if (!Result.bsucc)
				return null;
			byte[] bf = mrecv.readLLByte();
			// Padding lets bufftoval read a full len bytes. A reply longer than len is returned
			// unchanged.
			if (bf.length < len) {
				byte[] nbf = new byte[len];
				System.arraycopy(bf, 0, nbf, 0, bf.length);
				return nbf;
			} else
				return bf;
		}
		return null;
	}

	/**
	 * Repeats the read until one comes back non-null, or gives null once the device is disconnected.
	 */
	byte[] GetDeviceParams2(int offset, int len) {
		byte[] bf = null;
		// There is no limit on attempts, so a connected device that keeps failing holds the caller
		// in this loop.
		while (bf == null && Controler.posConnected()) {
			bf = GetDeviceParams(offset, len);
		}
		return bf;
	}

	byte[] GetDeviceParamsall() {
		// Asks for index + 1, which is 300 bytes, so the block covers every field through PosSN.
		return GetDeviceParams2(0, index + 1);
	}

	/**
	 * Command 0x8002 writes info at offset. It returns true only when communication succeeds and
	 * the first reply byte is 0.
	 */
	boolean SetDeviceParams(int offset, byte[] info) {
		boolean bOK = false;
		SetDeviceParamsResult Result = new SetDeviceParamsResult();
		MessageSend msend = new MessageSend(0x8002);
		msend.Add((byte) 0);
		msend.Add((short) offset);
		msend.AddLL(info);
		MessageRecv mrecv = MessageComm.blue_comm_prc(msend);
		Result.commResult = mrecv.getCommRet();
		if (Result.commResult == CommEnum.COMMRET.NOERROR) {
			byte m = mrecv.readByte();
			bOK = m == 0;
		}
		return bOK;
	}

	/**
	 * Writes one field on its own. The value is padded or cut to the field length and sent to the
	 * field's offset. Unknown keys are ignored, and the write result is not passed back.
	 */
	public void addParameter(DeviceParamter paramterType, String value) {
		if (!dinfo.containsKey(paramterType)) {
			String s = "addParameter " + paramterType.name();
			return;
		}
		int[] in = dinfo.get(paramterType);
		int len = in[0];
		int offset = in[1];
		byte[] buff = new byte[len];
		// Offset 0 is used because buff holds only this one field.
		valtobuff(buff, 0, paramterType, value);
		SetDeviceParams(offset, buff);
	}

	/**
	 * Reads the whole block, patches the given fields and writes it back, so fields not in datas
	 * keep their device values. Unknown keys are skipped. A failed read writes nothing and gives -1,
	 * otherwise the result is 0.
	 */
	public int addParameters(Map<DeviceParamter, String> datas) {
		byte[] buff = GetDeviceParamsall();
		if (buff == null)
			return -1;
		for (Map.Entry<DeviceParamter, String> entry : datas.entrySet()) {
			DeviceParamter p = entry.getKey();
			String val = entry.getValue();
			if (dinfo.containsKey(p)) {
				savetobuff(buff, p, val);
			}
		}
		// The whole block goes back from offset 0, so every field is rewritten, including the ones
		// left unchanged.
		SetDeviceParams(0, buff);
		return 0;
	}

	/**
	 * offset is the field's position in buff. Format 1 yields the signed byte value, -128 to 127,
	 * and an unknown format or a failed read (null buff) yields null.
	 */
	String bufftoval(byte[] buff, int offset, DeviceParamter paramterType) {
		if (buff == null)
			return null;
		int[] in = dinfo.get(paramterType);
		int fmt = 0;
		int len = in[0];
		if (in.length > 2)
			fmt = in[2];
		String ret = null;
		switch (fmt) {
		case 0:
			// Decodes len bytes as GBK text, trailing zero padding included in what is passed to
			// Misc.
			ret = Misc.BytesToStrByJniGBK(buff, offset, len);
			return ret;
		case 1:
			ret = String.valueOf((int) buff[offset]);
			return ret;
		case 2:
			// Format 2 reads two bytes and format 4 reads four; the byte order is whatever
			// Misc.BytesToInt uses.
			int s = Misc.BytesToInt(buff, offset, 2);
			ret = String.valueOf(s);
			return ret;
		case 4:
			int i = Misc.BytesToInt(buff, offset, 4);
			ret = String.valueOf(i);
			return ret;
		default:
			return ret;
		}
	}

	/**
	 * For a key in dinfo, only that field's bytes are read. For example, MerchNo reads 15 bytes
	 * from offset 8, and the result is decoded at offset 0. For keys not in dinfo, only the SN,
	 * date and year types are answered, by asking Controler directly.
	 */
	public String getParameter(DeviceParamter paramterType) {
		if (!dinfo.containsKey(paramterType)) {
			if (paramterType == DeviceParamter.DeviceParamPosSN) {
				ReadPosInfoResult ret = Controler.ReadPosInfo2();
				if (ret.commResult == CommEnum.COMMRET.NOERROR)
					return ret.sn;
			} else if (paramterType == DeviceParamter.DeviceParamPosDate) {
				GetDateTimeResult ret = Controler.GetDatetime();
				if (ret.commResult == CommEnum.COMMRET.NOERROR)
					return ret.datetime;
			} else if (paramterType == DeviceParamter.DeviceParamPosYear) {
				GetDateTimeResult ret = Controler.GetDatetime();
				// The year is the first four characters of the datetime string.
				if (ret.commResult == CommEnum.COMMRET.NOERROR)
					return ret.datetime.substring(0, 4);
			}
			String s = "getParameter error " + paramterType.name();
			return null;
		}
		int[] in = dinfo.get(paramterType);
		int offset = in[1];
		int len = in[0];
		byte[] buff = GetDeviceParams2(offset, len);
		return bufftoval(buff, 0, paramterType);
	}

	/**
	 * An empty list returns an empty map with no device traffic. Otherwise one bulk read serves
	 * every known key. If that read fails, buff is null and each known key maps to null. Unknown
	 * keys fall back to getParameter, one at a time.
	 */
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> datas) {
		Map<DeviceParamter, String> ret = new HashMap<DeviceParamter, String>();
		if (datas.size() == 0)
			return ret;
		byte[] buff = GetDeviceParamsall();
		for (DeviceParamter s : datas) {
			String found;
			if (dinfo.containsKey(s)) {
				found = loadfrombuff(buff, s);
			} else {
				found = getParameter(s);
			}
			ret.put(s, found);
		}
		return ret;
	}

	/**
	 * The offset is the field's position inside the full block from GetDeviceParamsall.
	 */
	String loadfrombuff(byte[] buff, DeviceParamter paramterType) {
		int[] in = dinfo.get(paramterType);
		int offset = in[1];
		return bufftoval(buff, offset, paramterType);
	}

	void putdinfo(DeviceParamter p, int len) {
		putdinfo(p, len, 0);
	}

	/**
	 * Records the field at the current index, then moves index past it. For example, the first
	 * call with length 8 stores {8, 0, 0} and leaves index at 8.
	 */
	void putdinfo(DeviceParamter p, int len, int format) {
		dinfo.put(p, new int[] { len, index, format });
		index += len;
	}

	void savetobuff(byte[] buff, DeviceParamter paramterType, String val) {
		int[] in = dinfo.get(paramterType);
		int offset = in[1];
		valtobuff(buff, offset, paramterType, val);
	}

	/**
	 * Encodes val into buff at offset, using the field's format. Formats 1, 2 and 4 parse val as a
	 * decimal number, so text that is not a number, or that is out of range (format 1 allows
	 * -128..127), throws NumberFormatException. Formats 2 and 4 write through Misc.Int2ToByte.
	 */
	void valtobuff(byte[]buff,int offset,DeviceParamter paramterType,String val){
		int[] in = dinfo.get(paramterType);
		int len = in[0];
		int fmt = 0;
		if (in.length > 2)
			fmt = in[2];
		switch (fmt) {
		case 0:
			byte[] rs = Misc.StrToBytes(val);
			// If the conversion gives null, the buffer is left untouched.
			if (rs == null)
				return;
			byte[] rss = new byte[len];
			System.arraycopy(rs, 0, rss, 0, Math.min(rs.length, len));
			// The padded copy overwrites all len bytes, which clears any longer old value. For
			// example, writing "123" into the 8-byte TrmnlNo leaves three bytes followed by five
			// zeros.
			System.arraycopy(rss, 0, buff, offset, len);
			break;
		case 1:
			buff[offset] = Byte.parseByte(val);
			break;
		case 2:
			Misc.Int2ToByte(Short.parseShort(val), buff, offset, 2);
			break;
		case 4:
			Misc.Int2ToByte((int) Integer.parseInt(val), buff, offset, 4);
			break;
		default:
			break;
		}
	}
}
