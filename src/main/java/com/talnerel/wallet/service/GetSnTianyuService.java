/*
 * Reads a reader's serial number through DeviceApi, whose results come back through the nested
 * DeviceDelegate. getsn stores the context, device and listener, builds a DeviceApi with the
 * delegate and starts a worker thread that initialises the Bluetooth device type and connects by
 * id. The onConnectedDevice callback then reads the SN synchronously and reports it through
 * GetSnInterface. toCloseDev cancels and disconnects on another thread and tells the listener at
 * once, without waiting for the disconnect callback.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class GetSnTianyuService {
    private static final String TAG = "Tianyu.GetSn";
    private final boolean isLog = true;
    private Context context;
    private DevInfo chooseDevice;
    private DeviceApi deviceApi;
    private DeviceDelegate delegate;
    private GetSnInterface getSnInterface;

    public GetSnTianyuService() {
    }

    public void getsn(Context context, DevInfo chooseDevice, GetSnInterface getSnInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.getSnInterface = getSnInterface;

        // The delegate is set before connecting, since the connection result arrives only through
        // it.
        delegate = new DeviceDelegate();

        deviceApi = new DeviceApi(context);
        deviceApi.setDelegate(delegate);
        startOpenDev();
    }

    public void toCloseDev(Context context, GetSnInterface getSnInterface) {
        this.context = context;
        this.getSnInterface = getSnInterface;
        closeDev();
        // The listener's closeDev runs right after the close thread starts, so it can fire before
        // the device has actually disconnected.
        getSnInterface.closeDev();
    }

    public void startOpenDev() {
        new Thread() {
            public void run() {
                try {
                    // Each call uses a fresh thread, so Looper.prepare, which throws if a thread
                    // already has a Looper, runs once per thread.
                    Looper.prepare();
                    deviceApi.initDevice("BlueToothDevice");
                    deviceApi.connectDevice(chooseDevice.getId());
                } catch (Exception e) {
                    // Only exceptions thrown by init or connect are reported here, with an empty
                    // message.
                    getSnInterface.getsn(false, "", "", "", "");
                }
            }
        }.start();
    }

    class DeviceDelegate implements IDeviceDelegate {
        @Override
        public void onConnectedDevice(boolean b) {
            Utils.isLogInfo(TAG, "设备已连接", isLog);
            // Reading the SN is triggered from this callback, so it happens only after the SDK
            // reports a connection.
            getSn();
        }

        @Override
        public void onDisconnectedDevice(boolean b) {
            // Disconnects are only logged, and only when the flag is true; the listener is not
            // notified.
            if (b) {
                Utils.isLogInfo(TAG, "设备已断开", isLog);
            }
        }

        @Override
        public void onUpdateMainKey(boolean success) {

        }

        @Override
        public void onUpdateWorkingKey(boolean[] successAry) {

        }

        @Override
        public void onReadCardData(HashMap retData) {

        }

        @Override
        public void onReadCard(HashMap arg0) {

        }

        @Override
        public void onDownGradeTransaction(HashMap arg0) {

        }

        @Override
        public void onGetMacWithMKIndex(byte[] mac) {

        }

        @Override
        public void onWaitingcard() {

        }
    }

    private void getSn() {
        try {
            String sn = deviceApi.getDeviceSN();
            Utils.isLogInfo(TAG, "获取Sn：" + sn, isLog);
            // As in the other services, a null or empty SN is reported as a failure.
            if (sn == null || sn.isEmpty()) {
                getSnInterface.getsn(false, "获取Sn失败", "", "", "");
                return;
            }
            getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);
        } catch (Exception e) {
            // An exception from the SDK read is logged with its stack trace but reaches the
            // listener with the same message as an empty SN.
            Utils.isLogError(TAG, "获取Sn失败：" + Log.getStackTraceString(e), isLog);
            getSnInterface.getsn(false, "获取Sn失败", "", "", "");
        }
    }

    private void closeDev() {
        // Both calls run on a new thread, so toCloseDev returns without waiting for cancel or
        // disconnectDevice.
        new Thread() {
            public void run() {
                deviceApi.cancel();
                deviceApi.disconnectDevice();
            }
        }.start();
    }
}
