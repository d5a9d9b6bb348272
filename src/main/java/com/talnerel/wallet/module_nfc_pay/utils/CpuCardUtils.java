/*
 * Sends an APDU command to an IsoDep card and splits the reply into its trailing two status bytes
 * and the data before them. transceiveHex converts a hex command to bytes and then calls
 * transceive. Every failure reaches the caller as CpuCardException(0), because the catch wraps
 * everything thrown inside the try.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import java.util.Arrays;

public final class CpuCardUtils {

	public static ApduResponse transceiveHex(IsoDep tech, String cpuCmdHex) throws CpuCardException {
		String message = "CpuCard  --->  send cmd:" + cpuCmdHex;
		return transceive(tech, HexUtils.hexToBytes(cpuCmdHex));
	}

	@SuppressLint("NewApi")
	public static ApduResponse transceive(IsoDep tech, byte[] cpuCmdApdu) throws CpuCardException {
		try {
			byte[] apdu = tech.transceive(cpuCmdApdu);
			if (apdu == null || apdu.length < 2) {
				throw new CpuCardException(1);
			}
			String message = "CpuCard  --->   read:" + HexUtils.toHexString(apdu);
			int sw = 0;
			// Joins the last two reply bytes big-endian: a reply ending 90 00 gives sw 0x9000.
			sw |= (apdu[apdu.length - 2] & 0xff) << 8;
			sw |= (apdu[apdu.length - 1] & 0xff);
			// Keeps everything before the status bytes. A two-byte reply gives an empty array.
			// ApduResponse exposes only these data bytes.
			byte[] data = Arrays.copyOf(apdu, apdu.length - 2);
			return new ApduResponse(sw, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CpuCardException(0);
		}
	}

	public static class ApduResponse {
		public final byte[] data;

		ApduResponse(int sw, byte[] data) {
			this.data = data;
		}
	}
}
