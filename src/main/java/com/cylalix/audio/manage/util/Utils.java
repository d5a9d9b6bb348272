/*
 * Builds the byte commands sent to the device, formats replies as hex, and raises media volume.
 * Each command builder writes 0xF0, a command byte, two zero bytes and a length byte, followed by
 * the payload.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.media.AudioManager;

import java.util.Random;

public class Utils {

    /**
     * 获取length个字节的指令
     * 
     * @param length
     * @return
     */
    public static byte[] getByteCmd(int length) {
        byte[] cmd = new byte[length];
        for (int i = 0; i < cmd.length; i++) {
            // Each byte is drawn from 0 to 127 by the shared Random.
            byte data = (byte) random.nextInt(128);
            cmd[i] = data;
        }
        return buildErrorRateTestCommand(cmd);
    }

    /**
     * 把一段裸数据包装为可以进行误码率测试的数据
     * 
     * @param cmds
     * @return
     */
    public static byte[] buildErrorRateTestCommand(byte[] cmds) {
        // Five header bytes, then the payload; the length byte is cmds.length cast to a byte, for
        // example 4 for the 4-byte payload used by doCommTest.
        byte[] content = new byte[cmds.length + 5];
        content[0] = (byte) 0xF0;
        content[1] = (byte) 0xC3;
        content[2] = (byte) 0x00;
        content[3] = (byte) 0x00;
        content[4] = (byte) cmds.length;
        for (int i = 0; i < cmds.length; i++) {
            content[i + 5] = cmds[i];
        }
        return content;
    }

    /**
     * 构建设置终端回复延时指令
     * 
     * @param delay
     * @return byte[]
     */
    public static byte[] buildResponseDelayCommand(int delay) {
        byte[] r = new byte[7];
        r[0] = (byte) 0xF0;
        r[1] = (byte) 0xC6;
        r[2] = (byte) 0x00;
        r[3] = (byte) 0x00;
        r[4] = (byte) 0x02;
        // The two value bytes are big-endian: below 255 the high byte is 0, otherwise both come
        // from the shifts, so 300 gives 0x01 0x2C.
        if (delay < 255) {
            r[5] = (byte) 0x00;
            r[6] = (byte) delay;
        } else {
            r[5] = (byte) ((delay >> 8) & 0xFF);
            r[6] = (byte) (delay & 0xFF);
        }
        return r;
    }

    /**
     * 构建设置终端最小播放音频时长指令
     * 
     * @param length
     * @return byte[]
     */
    public static byte[] buildResponsePreLengthCommand(int length) {
        byte[] r = new byte[7];
        r[0] = (byte) 0xF0;
        r[1] = (byte) 0xC7;
        r[2] = (byte) 0x00;
        r[3] = (byte) 0x00;
        r[4] = (byte) 0x02;
        // Same layout as the delay command; 100 gives 0x00 0x64.
        if (length < 255) {
            r[5] = (byte) 0x00;
            r[6] = (byte) length;
        } else {
            r[5] = (byte) ((length >> 8) & 0xFF);
            r[6] = (byte) (length & 0xFF);
        }
        return r;
    }

    /**
     * 二进制数据转十六进制
     * 
     * @param bytesError
     * @param len
     * @return string
     */
    public static String bytesToHexString(byte[] bytesError, int len) {
        // Returns null for a null or empty array or a len outside 1 to the array length; otherwise
        // returns two lowercase hex digits per byte, so 0x0A becomes "0a".
        if (bytesError == null || bytesError.length <= 0 || len <= 0
                || len > bytesError.length) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < len; i++) {
            int v = bytesError[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Shared by every getByteCmd call.
     */
    private static Random random = new Random();

    /**
     * 将媒体音量设置为最大
     * @param context
     */
	public static void setStreamMusicToMax(Context context) {
		// Sets the music stream to its maximum volume with no flags, so no volume UI is shown.
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				0);
	}
}
