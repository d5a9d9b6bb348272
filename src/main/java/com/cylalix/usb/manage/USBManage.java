/*
 * Drives a USB card reader through the static USBUtil held in utils. init stores the context, the
 * VID/PID arrays and a listener, then calls listenUSBDevice, which builds a USBUtil wired to the
 * inner MyUSBHandler. USBUtil's receiver and polling threads report device events to MyUSBHandler.
 * The handler forwards them to the listener, asks for permission when a reader is found, opens the
 * connection once permission is granted and closes it on detach. cancel, reset, transCommand and
 * disConnect all go through utils, so init must have run first.
 */
package com.cylalix.usb.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.widget.Toast;

import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.OnOpenListenerNothing;
import com.cylalix.usb.util.ReflectUtils;
import com.cylalix.usb.util.USBConnHandler;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.USBApi;
import com.cylalix.usbsdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBManage<T, V, D> implements USBManageInterface<Boolean, Context, Object> {
    /**
     * Static, so it is shared by every instance and by MyUSBHandler. It stays null until
     * listenUSBDevice succeeds, and each call to that method replaces it.
     */
    public static USBUtil utils = null;
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static USBManageInterface instance;
    private static final String TAG = "USBManage";
    /**
     * Set by init from the package name. It is the file that writelog overwrites during
     * transCommand.
     */
    private String path = null;
    private int[] VID;
    private int[] PID;
    private OnOpenListener listener;
    private Context mContext;

    public static USBManageInterface getInstance() {
        if (instance == null) {
            instance = new USBManage();
        }
        return instance;
    }


    /**
     * Removes any existing file at filePath, recreates it and writes data ten times in a row.
     * Errors while creating or writing are caught and dropped, and the stream is closed in
     * finally.
     */
    private void writelog(String filePath, byte[] data) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            FileOutputStream fosdata = null;
            try {
                file.createNewFile();
                fosdata = new FileOutputStream(file);
                for (int i = 0; i < 10; i++) {
                    fosdata.write(data);
                }
            } catch (Exception e) {
                String msg = "create file error!" + e.getMessage();
            }
            finally {
                if (fosdata != null) {
                    try {
                        fosdata.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * **********************返回对象的方法***********************
     *
     * @param objs 方法参数
     */
    @Override
    public Object callMethod(Object[] objs) {
        // The array must hold exactly four entries: method name, target, argument array and
        // parameter type array. Any other shape returns null without calling anything.
        if (objs == null || objs.length != 4) {
            return null;
        }
        Object obj = null;
        try {
            // A wrong element type throws ClassCastException here, which is caught below, so the
            // caller gets null.
            obj = ReflectUtils.callMethod((String) objs[0], objs[1],
                    (Object[]) objs[2], (Class<?>[]) objs[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean cancel() {
        boolean result = true;
        // Sets the shared USBApi timeout to zero before the cancel exchange below.
        USBApi.mtimeout = 0;

        long start = SystemClock.elapsedRealtime();
        long current = start;
        while (true) {
            current = SystemClock.elapsedRealtime();
            // Busy-waits the calling thread until more than 1000 ms have passed on
            // elapsedRealtime, a clock that does not jump with wall-clock changes.
            if ((current - start) > 1000) {
                break;
            }
        }
        byte[] recv = new byte[300];
        // Sends no command bytes (null, length 0) with isCancel true and a 3000 ms timeout. It
        // returns -1 when no device or permission is present.
        int len = utils.transCommand(null, 0, recv, 3000, true);
        String info = "cancel return" + Utils.bytesToHexString(recv, len);
        // Succeeds only for a 10-byte reply whose first byte prints as "81". For example, len 10
        // with recv[0] = 0x81 gives true, and len -1 gives false.
        if (len != 10 || !Utils.bytesToHexString(recv, 1).equals("81")) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean connect(Object device) {
        return utils.connect((UsbDevice) device);
    }

    @Override
    public boolean disConnect() {
        boolean result = false;
        // utils.disConnect also returns true when no connection was open, so onClosed fires in
        // that case too.
        if (utils.disConnect()) {
            listener.onClosed();
            result = true;
        }
        return result;
    }


    @Override
    public Boolean init(Context context, Object... args) {
        Boolean retValue = false;
        try {
            mContext = context;
            path = "data/data/" + mContext.getPackageName();
            VID = (int[]) args[1];
            PID = (int[]) args[2];
            if (args != null && args.length == 4) {
                listener = (OnOpenListener) args[3];
            } else {
                listener = new OnOpenListenerNothing();
            }
            retValue = listenUSBDevice(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }


    /**
     * @param mcontext android 系统的上下文
     * @return 开启USB设备的监听器
     */

    public boolean listenUSBDevice(Context mcontext) {
        boolean result = true;
        try {
            utils = new USBUtil(mContext, new MyUSBHandler(), VID, PID);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * @return 复位USB设备
     */
    public boolean reset() {
        boolean result = false;
        // Returns false while no reader has been found by the enumeration thread.
        if (!utils.deviceConnected) {
            return result;
        }
        try {
            byte[] powerOnRet = new byte[300];
            byte[] powerOffRet = new byte[300];

            // Powers the card off only after power-on returned a positive length. It returns true
            // only when both lengths are positive: power-on 12 and power-off 0 gives false.
            int powerOnLen = utils.powerOnIcc(powerOnRet, 3000);
            String powerOnRst = "";
            if (powerOnLen > 0) {
                powerOnRst = Utils.bytesToHexString(powerOnRet, powerOnLen);
                int powerOffLen = utils.powerOffIcc(powerOffRet, 3000);
                if (powerOffLen > 0) {
                    result = true;
                    String powerOffRst = Utils.bytesToHexString(powerOffRet, powerOffLen);
                    powerOnRst = powerOnRst + powerOffRst;
                }
            }
            String rst = "复位信息：" + powerOnRst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the reply length from utils.transCommand, with isCancel false, or -1 when no device
     * or permission is present.
     */
    @Override
    public int transCommand(byte[] sendData, int sendLen, byte[] recv, long timeout) {

        int recvLen = 0;
        long startTime = SystemClock.elapsedRealtime();
        // region debug
        if (VID != null && VID[0] != 0xA625) {
            // Runs only when VID is set and its first entry differs from 0xA625. The outgoing
            // bytes are then written to the file at path before the exchange.
            writelog(path, sendData);
        }
        recvLen = utils.transCommand(sendData, sendLen, recv, timeout, false);
        long endTime = SystemClock.elapsedRealtime();
        // endregion

        return recvLen;
    }

    public boolean unListenUSBDevice() {
        // Sets the polling threads' stop flag and unregisters the receiver. Returns false if
        // unregistering throws, for example when it was already unregistered.
        boolean result = utils.unRegisterReceiver();
        return result;
    }

    /**
     * 枚举USB设备的钩子函数
     */
    class MyUSBHandler extends USBConnHandler {

        @Override
        public void onCardOff() {
            listener.onCardOff();
        }

        @Override
        public void onCardOn() {
            listener.onCardOn();
        }

        @Override
        public void onUSBDevice_ConnectFail() {

            // Clearing both flags makes the enumeration thread scan for a reader again on its next
            // pass and keeps card polling off.
            listener.onDenied();
            utils.deviceConnected = false;
            utils.usbConnected = false;
            Toast.makeText(mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onUSBDevice_ConnectSuccess() {
            // Opens the device recorded by getUsbDevicePermission. usbConnected is set only when
            // the open succeeds, and that flag is what starts card-status polling.
            boolean isSuccess = connect(utils.mUsbDevice);
            if (isSuccess) {
                listener.onOpened();
                utils.usbConnected = true;
                Toast.makeText(mContext, "USB连接成功", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUSBDevice_Disconnect() {
            listener.onDetached();
            // The flags are cleared before disConnect. disConnect then closes the connection and
            // calls onClosed, so the listener sees onDetached followed by onClosed.
            utils.deviceConnected = false;
            utils.usbConnected = false;
            Toast.makeText(mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();
            disConnect();
        }

        @Override
        public void onUSBDevice_Found(UsbDevice device) {
            // Records the device and requests permission. The answer arrives as a broadcast
            // handled by USBReceiver.
            utils.getUsbDevicePermission(device);
        }
    }
}
