package com.cylalix.usbsdk.util;

public class CCID {
	private static final String TAG = "CCID";
	public static final int TRANS_CMD_HEAD_LEN = 10;

	static byte id = 0x00;

	public final static byte[] CANCEL_CMD = new byte[] {};

	public static int calDataLen(int slot, byte[] cmd, byte[] rc) {
		if (rc[0] != (byte) 0x80) {
			return -1;
		}

		int[] dataMax = new int[] { 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			int base = 256;
			if (rc[(i + 1)] >= 0) {
				dataMax[i] = rc[(i + 1)];
			} else {
				dataMax[i] = rc[(i + 1)] + base;
			}
			dataMax[i] *= 1 << i * 8;
		}

		int dataLenMax = dataMax[0] + dataMax[1] + dataMax[2] + dataMax[3];

		return dataLenMax;
	}

	/**
	 * 填充指令
	 * */
	public static byte[] fillCmd(byte[] sBuffer, int need_len) {

		byte[] s = new byte[1024];
		s[0] = (byte) 0x6f;
		s[1] = (byte) (need_len & 0xFF);
		int base = 256;
		s[2] = (byte) (need_len >> 8 & base - 1);
		for (int i = 0; i < 7; ++i) {
			s[(i + 3)] = 0;
		}
		System.arraycopy(sBuffer, 0, s, 10, need_len);
		return s;
	}

	public static byte[] queryCardCCID() {
		byte[] bt = new byte[10];
		for (int i = 0; i < 10; ++i) {
			bt[i] = 0;
		}
		bt[0] = (byte) 0x6f;
		return bt;
	}
}
