/*
 * Static helpers and shared state for device responses: fixed status-word byte pairs, mutable
 * lastError and lastMessage strings, an empty-array sentinel, a lookup of the first non-loopback
 * IPv4 address, and conversions between byte[] and List<Byte>. Adapters such as
 * BluetoothNativeUtils call toByteList to feed byte arrays into list-based library calls. Apart
 * from TAG and STATUS_OK, the public static fields are not final, so any caller can reassign them.
 */
package com.landicorp.test.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.landicorp.file.FileUtil;

/**
 * 类名: ResponseUtils
 * 描述: 应答相关
 */
public class ResponseUtils {
    private static final String TAG = "landi_tag_mpaylib_ResponseUtils";

    public static final int STATUS_OK = 0;
    /**
     * SW = 0x9000 字符串常量
     */
    public static String successCode = "9000";
    /**
     * 最后一个 SW
     */
    public static String lastError = "";
    /**
     * 判断是否交易取消或者超时，即没有收到返回数据
     */
    public static byte[] emptyArray = new byte[]{};
    /**
     * SW = 0x8E0A
     */
    public static byte[] rejectBytes = new byte[]{(byte) 0x8E, 0x0A};
    /**
     * 最后一个返回消息
     */
    public static String lastMessage = "";
    /**
     * SW = 0xC109
     */
    public static byte[] abortBytes = new byte[]{(byte) 0xC1, 0x09};

    /**
     * 获取当前 IP 地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first IPv4
            // address that is not loopback, skipping all IPv6 addresses.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();    ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();    ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On SocketException the method falls through and returns null, the same result as
            // when no address qualifies.
            e.toString();
        }
        return null;
    }

    /**
     * 判断清空数据
     * @param cmd
     * @return
     */
    public static boolean isEmptyResponse(byte[] cmd) {
        // A null input returns false, because the null check short-circuits before the comparison
        // with the empty sentinel.
        boolean result = false;
        if (cmd != null && FileUtil.contentEquals(cmd, emptyArray)) {
            result = true;
        }
        String log = "" + result;
        return result;
    }

    // 将List<Byte> cmds -> byte[]
    public static byte[] toByteArray(List<Byte> cmds) {
        // Unboxes each element in order, so [0x01, 0x7F] gives {1, 127}; a null element throws
        // NullPointerException on unboxing.
        byte[] result = new byte[cmds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = cmds.get(i);
        }
        return result;
    }

    // 将byte[] cmds -> List<Byte>
    public static List<Byte> toByteList(byte[] cmds) {
        // Boxes each byte in order, and an empty array gives an empty list; a null array throws
        // NullPointerException in the for-each loop.
        long startTime = System.currentTimeMillis();
        List<Byte> cmdList = new ArrayList<Byte>();
        cmdList.clear();
        for (byte b : cmds) {
            cmdList.add(b);
        }
        long endTime = System.currentTimeMillis();
        String log = "setCmdList cost time:" + (endTime - startTime) + "";

        return cmdList;
    }


}
