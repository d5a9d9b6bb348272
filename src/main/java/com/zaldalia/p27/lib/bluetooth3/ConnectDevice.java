/*
 * Manages one Bluetooth link held in a BlueCom object and exchanges command bytes with the remote
 * device over it. Each connectDevice call closes any open link, replaces blueCom with a new
 * instance and opens it within a timeout. sendData and sendData_cancleTrans first check the link,
 * then send the command, using two blocks when it is longer than 200 bytes. Only sendData then
 * reads and returns the reply. The blueCom field and the cached isConnecion flag are the state
 * that all of these calls share, and static helpers compute an XOR checksum, a digit check and a
 * big-endian integer.
 */
package com.zaldalia.p27.lib.bluetooth3;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.util.DCCharUtils;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ConnectDevice extends Thread {
    private static final String TAG = "ConnectDevice";

    /**
     * Cached link flag. Each method reloads it from blueCom.isConnect() before using it, so it
     * only reflects the most recent check.
     */
    private boolean isConnecion = false;
    /**
     * Starts as a no-argument BlueCom so isConnect() can be queried before the first connect;
     * every connectDevice call replaces it.
     */
    private BlueCom blueCom = new BlueCom();
    /**
     * Holds the most recent reply read by sendData, and is overwritten even when that reply is
     * null.
     */
    private byte[] jieshou = new byte[5000];

    /**
     * The result of createConn becomes the cached connection flag.
     */
    public void connectDevice(String blueAddress, Context context,
                              long ConnTimeoutMSEC) {
        isConnecion = blueCom.isConnect();
        if (isConnecion) {

            DCCharUtils.showLogD(TAG,
                    "connectDevice is connection begfore");
            blueCom.closeConn();
            DCCharUtils.showLogD(TAG,
                    "connectDevice is connection after");
        }
        DCCharUtils.showLogD(TAG, "connectDevice::new BlueCom");
        blueCom = new BlueCom(blueAddress, context);
        isConnecion = blueCom.createConn(ConnTimeoutMSEC);
    }

    /**
     * Follows the same close-then-reopen sequence as the Context variant, but binds the new
     * BlueCom to a posReceived callback.
     */
    public void connectDevice(String blueAddress, posReceived posR,
                              long ConnTimeoutMSEC) {
        isConnecion = blueCom.isConnect();
        if (isConnecion) {

            DCCharUtils.showLogD(TAG,
                    "connectDevice is connection begfore");
            blueCom.closeConn();
            DCCharUtils.showLogD(TAG,
                    "connectDevice is connection after");
        }
        blueCom = new BlueCom(blueAddress, posR);
        isConnecion = blueCom.createConn(ConnTimeoutMSEC);
    }

    public int getConnectState() throws Exception {
        return blueCom.getState();
    }

    public void onKeepWrite() throws Exception {
        blueCom.onKeepWrite();
    }

    /**
     * Stops the receive side before closing the link, and returns false in every case.
     */
    public boolean disconnectDevice() {

        DCCharUtils.showLogD(TAG, "disconnectDevice before");
        blueCom.killReceiveData_StopFlg();
        blueCom.closeConn();
        DCCharUtils.showLogD(TAG, "disconnectDevice after");
        isConnecion = false;
        return false;
    }

    public boolean isDeviceConnected() {
        isConnecion = blueCom.isConnect();
        return isConnecion;
    }

    /**
     * Returns the reply only if the link is up, the summed SendData results are positive and a
     * reply arrived; otherwise it returns null.
     */
    public byte[] sendData(byte[] oByteSend, int ConnTimeoutMSEC) {
        isConnecion = blueCom.isConnect();
        if (isConnecion) {
            byte[] oB = null;
            if (oByteSend == null)
                return null;

            DCCharUtils.showLogD(TAG,
                    "orderStr::" + DCCharUtils.showResult16Str(oByteSend));
            // Longer commands go out as a first 200-byte block followed by the remainder
            byte[] oByteSend1 = new byte[200];
            int c = 0;
            int ss = 0, leng = oByteSend.length;
            // For example, 250 bytes go out as 200 and then 50, while exactly 200 bytes go out as
            // one block because the split needs more than 200.
            if (oByteSend.length > 200) {
                System.arraycopy(oByteSend, 0, oByteSend1, 0, 200);
                ss = 200;
                leng = leng - ss;
                c = blueCom.SendData(oByteSend1, ConnTimeoutMSEC);
                DCCharUtils.showLogD(TAG, "c::" + c);
            }
            byte[] oByteSend2 = new byte[leng];
            System.arraycopy(oByteSend, ss, oByteSend2, 0, leng);
            c = c + blueCom.SendData(oByteSend2, ConnTimeoutMSEC);
            DCCharUtils.showLogD(TAG, "c::" + c);
            // The reply is read only after the last block has been sent.
            oB = blueCom.ReceiveData_StopFlg();
            jieshou = oB;
            if (c > 0 && oB != null) {
                DCCharUtils.showLogD(TAG,
                        "jieshou::" + DCCharUtils.showResult16Str(jieshou));

                return jieshou;
            }
        }
        return null;
    }

    /**
     * Sends with the same 200-byte split as sendData but never reads a reply, so nothing is
     * returned.
     */
    public void sendData_cancleTrans(byte[] oByteSend, int ConnTimeoutMSEC) {
        isConnecion = blueCom.isConnect();
        if (isConnecion) {
            if (oByteSend == null)
                return;

            DCCharUtils.showLogD(TAG,
                    "orderStr::" + DCCharUtils.showResult16Str(oByteSend));
            byte[] oByteSend1 = new byte[200];
            int c = 0;
            int ss = 0, leng = oByteSend.length;
            if (oByteSend.length > 200) {
                System.arraycopy(oByteSend, 0, oByteSend1, 0, 200);
                ss = 200;
                leng = leng - ss;
                c = blueCom.SendData(oByteSend1, ConnTimeoutMSEC);
                DCCharUtils.showLogD(TAG, "c::" + c);
            }
            byte[] oByteSend2 = new byte[leng];
            System.arraycopy(oByteSend, ss, oByteSend2, 0, leng);
            c = c + blueCom.SendData(oByteSend2, ConnTimeoutMSEC);
            DCCharUtils.showLogD(TAG, "c::" + c);

        }
    }

    /**
     * Returns null when there is no link; otherwise it builds a DcBleDevice from the current name,
     * address and RSSI.
     */
    public DcBleDevice getConnDevice() {
        DcBleDevice bleDevice = null;
        if (blueCom.isConnect()) {
            bleDevice = new DcBleDevice(blueCom.getBlueName(),
                    blueCom.getBlueAddress(), blueCom.getBlueRssi());
        }
        return bleDevice;

    }


    /**
     * XOR of all bytes; for example {0x01, 0x03} gives 0x02, and an empty array gives 0.
     */
    static byte LRC(byte[] orderByte) {
        byte temp = 0;
        for (int i = 0; i < orderByte.length; ++i) {
            temp ^= orderByte[i];
        }
        return temp;
    }

    /**
     * An empty string gives false; otherwise the result is true only when every character is 0 to
     * 9.
     */
    public static boolean isNumeric(String str) {
        if (!"".equals(str)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(str).matches();
        } else {
            return false;
        }
    }

    /**
     * Big-endian: {0x01, 0x02} gives 258; with more than four bytes the earlier ones are shifted
     * out and only the last four count.
     */
    public int ByteToInt1(byte[] b) {
        int x = 0;
        for (int i = 0; i < b.length; i++) {
            x = x << 8 | (b[i] & 0xFF);
        }
        return x;
    }

}
