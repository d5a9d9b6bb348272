/*
 * Keeps the single reader's manager, device and connection in static fields shared with USBManage.
 * The constructor registers USBReceiver and starts two threads. One scans the device list every 3
 * s while no reader is flagged and sends message 1 for each smart-card-class device. The other
 * polls card status every 1.5 s once usbConnected is set, and sends 6 on insertion after powering
 * the card or 7 on removal. Each USBApi call runs under the static lock and returns -1 without a
 * device or permission. unRegisterReceiver stops both threads.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.cylalix.usbsdk.USBApi;

import java.util.HashMap;
import java.util.Iterator;

public class USBUtil implements IUSBMsg {

    public static UsbManager mUsbManager = null;
    public static UsbDevice mUsbDevice = null;
    public static UsbDeviceConnection mUsbDeviceConnection = null;
    /**
     * deviceConnected means a reader was found, which pauses scanning. usbConnected means a
     * connection was opened, which enables card polling.
     */
    public static boolean deviceConnected;
    public static boolean usbConnected;
    /**
     * Java monitors are reentrant, so CardStatusListenerThread can hold this lock while checkCard
     * and powerOnIcc take it again.
     */
    public static Object lock = new Object();
    public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
    public static int[] VID = null;
    public static int[] PID = null;
    private static final int BYTE_BUFF_MAX = 1024;
    private Context context;
    private Handler handler;
    private BroadcastReceiver receiver;
    private volatile boolean running = true;
    int initUSB = 0;

    public USBUtil(Context context, Handler handler, int[] VID,
                   int[] PID) {
        deviceConnected = false;
        // Assigns the static fields, so the latest construction sets VID and PID for every user.
        this.VID = VID;
        this.PID = PID;
        this.context = context;
        this.handler = handler;
        receiver = new USBReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // Registered before the threads start, so the receiver exists before any permission
        // request can be sent.
        context.registerReceiver(receiver, filter);
        mUsbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        // Both threads loop until unRegisterReceiver is called.
        new USBListenerThread().start();
        new CardStatusListenerThread().start();
    }

    /**
     * Linear search that stops at the first match; an empty array returns false.
     */
    private boolean arrayElement(int[] array, int element) {
        boolean exa = false;
        for (int i = 0; i < array.length; ++i) {
            if (element == array[i]) {
                exa = true;
                break;
            }
        }
        return exa;
    }

    /**
     * 查询卡状态，无设备或无权限时返回 -1
     */
    public static int checkCard() {
        // Returns -1 without a device or permission; otherwise it returns USBApi.queryCard's
        // result with a 2000 ms timeout. The card thread treats 1 as inserted and 2 as removed.
        int ret = -1;
        if (null == USBUtil.mUsbDevice || !mUsbManager.hasPermission(USBUtil.mUsbDevice)) {
            return -1;
        }
        synchronized (lock) {
            ret = (int) USBApi.queryCard(2000, USBUtil.mUsbDevice, mUsbDeviceConnection);
        }
        return ret;

    }

    /**
     * 判断是否是智能读卡器通过接口类型值判断它的取值范围
     *
     * @param usbDevice usb设备
     * @return 是或不是智能卡读写器
     */
    private boolean isSmartCardReader(UsbDevice usbDevice) {
        boolean result = false;
        int i = usbDevice.getInterfaceCount();
        int usb_class_smartcard_reader = usbDevice.getInterface(0)
                .getInterfaceClass();

        if (usbDevice.getInterface(0).getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC) {
            String msg = "interface：" + i + ", usb设备类型:" + usb_class_smartcard_reader;
        }
        // Only interface 0 is checked, against the standard smart-card interface class constant.
        if (usb_class_smartcard_reader == UsbConstants.USB_CLASS_CSCID) {
            result = true;
        }
        return result;
    }

    /**
     * Static, so it can be called without an instance. It differs from transCommand only by
     * passing true as the last USBApi flag.
     */
    public static int transCommandRedirect(byte[] request, int len, byte[] result, long timeout) {
        if (null == USBUtil.mUsbDevice || !mUsbManager.hasPermission(USBUtil.mUsbDevice)) {
            return -1;
        }
        synchronized (lock) {
            return (int) USBApi.transCommand(request, len, result, timeout, USBUtil.mUsbDevice, mUsbDeviceConnection, false, true);
        }
    }

    /**
     * 开启USB连接 return boolean 代表是否连接成功
     */
    public boolean connect(UsbDevice usbDevice) {
        try {
            String msg1 = "连接的usb设备" + usbDevice.getDeviceName() + "vid:" + usbDevice.getVendorId() + ",pid:" + usbDevice.getProductId();
            // The connection goes into the static field that every USBApi call below receives.
            mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭USB连接
     */
    public boolean disConnect() {
        try {
            // Returns true even when nothing was open. Clearing the field means a repeat call
            // closes nothing.
            if (null != mUsbDeviceConnection) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 请求USB连接权限
     *
     * @param device usb设备
     */
    public void getUsbDevicePermission(UsbDevice device) {
        // Stored before permission is granted, because the guards and ConnectSuccess read this
        // field later.
        mUsbDevice = device;
        PendingIntent mPermissionIntent = null;
        // Uses the same action the constructor's filter listens for, so the reply reaches
        // USBReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
        mUsbManager.requestPermission(device, mPermissionIntent);
    }

    /**
     * @param rets    返回结果
     * @param timeout 操作超时时长
     */
    public int powerOffIcc(byte[] rets, long timeout) {
        if (null == USBUtil.mUsbDevice || !mUsbManager.hasPermission(USBUtil.mUsbDevice)) {
            return -1;
        }
        synchronized (lock) {
            return (int) USBApi.powerOffIcc(rets, timeout, USBUtil.mUsbDevice, mUsbDeviceConnection);
        }
    }

    public int powerOnIcc(byte[] rets, long timeout) {
        if (null == USBUtil.mUsbDevice || !mUsbManager.hasPermission(USBUtil.mUsbDevice)) {
            return -1;
        }
        synchronized (lock) {
            return (int) USBApi.powerOnIcc(rets, timeout, USBUtil.mUsbDevice, mUsbDeviceConnection);
        }
    }

    public int transCommand(byte[] aCommand, int aCmdLen, byte[] aRsp, long timeout, boolean isCancel) {
        if (null == USBUtil.mUsbDevice || !mUsbManager.hasPermission(USBUtil.mUsbDevice)) {
            return -1;
        }
        synchronized (lock) {
            return (int) USBApi.transCommand(aCommand, aCmdLen, aRsp, timeout, USBUtil.mUsbDevice, mUsbDeviceConnection, isCancel, false);
        }
    }

    public boolean unRegisterReceiver() {
        boolean result = true;
        // running is volatile, so both threads see the change and leave their loops after the
        // current sleep.
        running = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    class USBListenerThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // While a reader is flagged, the loop only sleeps. The handler's fail and
                    // detach callbacks clear the flag to resume scanning.
                    if (!deviceConnected) {
                        HashMap<String, UsbDevice> hm = mUsbManager.getDeviceList();
                        Iterator<UsbDevice> iterator = hm.values().iterator();

                        while (iterator.hasNext()) {
                            UsbDevice usbDevice = iterator.next();

                            // 遍历到的USB设备信息
                            if (usbDevice.getInterface(0).getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC) {
                                String msg = "枚举的设备:" + usbDevice;
                            }

                            if (isSmartCardReader(usbDevice)) {
                                // Set before posting, so the next pass does not report the reader
                                // again.
                                deviceConnected = true;
                                // 发现读卡器
                                handler.obtainMessage(1, usbDevice).sendToTarget();
                            }
                        }
                    }
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    class CardStatusListenerThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message msg;
            while (running) {
                try {
                    if (usbConnected) {
                        synchronized (lock) {
                            int card = checkCard();
                            if (1 == card) {
                                byte atr[] = new byte[50];
                                // The ATR bytes are discarded; only the insertion message is sent.
                                powerOnIcc(atr, 3000);
                                msg = handler.obtainMessage(6);
                                // 加入此语句，则会给客户端发送插卡消息
                                msg.sendToTarget();
                            } else if (2 == card) {
                                // 拔卡消息
                                msg = handler.obtainMessage(7);

                                msg.sendToTarget();
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure stops polling until a new successful connection sets
                    // usbConnected again.
                    usbConnected = false;
                }

                try {
                    // The sleep runs outside the lock, so other callers can reach the device
                    // between polls.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
