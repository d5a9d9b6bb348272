/*
 * Reads a reader's serial number through DeviceController as a BaseGetSnService subclass.
 * ExtraGetSn creates the connection-close listener that startOpenDev hands to
 * OApplication.getNewLandInstance, so it has to run before startOpenDev. startOpenDev connects on
 * the calling thread and then reads device info on a worker thread. The SN is taken from the
 * device's KSN, converted from hex text and sent to getSnInterface; failures carry short messages
 * ending in a code in parentheses. ExtraClose destroys the controller.
 */
package com.talnerel.wallet.service;

import android.os.Handler;
import android.util.Log;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.DeviceEventListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.Utils;

public class GetSnNewlandServiceNew extends BaseGetSnService {
    private DeviceController controller;
    private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;
    private String sn;
    private String deviceType = "ME30";

    @Override
    public void ExtraGetSn() {
        deviceEventListener = new MyDeviceEventListener();
    }

    @Override
    public void startOpenDev() {
        try {
            // The close listener is registered here, so it must already exist or close events will
            // not be reported.
            controller = OApplication.getNewLandInstance(context, NLDeviceType.ME30, chooseDevice.getId(), deviceEventListener);
            controller.connect();
            getDeviceSn();
        } catch (DeviceOutofLineException e) {
            getSnInterface.getsn(false, "选择设备失败，请检查设备和手机蓝牙是否打开", "", "", "");
        } catch (Exception e) {
            Utils.isLogError("PosDevice.GetSn", "连接设备异常：" + Log.getStackTraceString(e), false);
            getSnInterface.getsn(false, "连接设备异常(0x2)", "", "", "");
        }
    }

    private void getDeviceSn() {
        new Thread() {
            public void run() {
                try {
                    DeviceInfo deviceInfo = controller.getDeviceInfo();
                    //将KSN的HEX值转换成字符串
                    sn = deviceInfo.getKSN();
                    // If the conversion returned null, isEmpty below would throw and the catch
                    // would report it as 0x3.
                    sn = Utils.convertHexToString(sn);
                    if (!sn.isEmpty()) {
                        Utils.isLogInfo("PosDevice.GetSn", "获取SN成功：" + sn, false);
                        getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);

                    } else {
                        Utils.isLogError("PosDevice.GetSn", "sn获取失败:" + sn, false);
                        // An empty decoded SN is reported with the initial_fail string resource
                        // plus code 0x4.
                        getSnInterface.getsn(false, context.getString(R.string.initial_fail) + "(0x4)", "", "", "");
                    }
                } catch (Exception e) {
                    Utils.isLogError("PosDevice.GetSn", "获取设备信息异常：" + Log.getStackTraceString(e), false);
                    getSnInterface.getsn(false, "获取设备信息异常(0x3)", "", "", "");
                }
            }
        }.start();
    }

    @Override
    protected void ExtraClose() {
        controller.destroy();
    }

    class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {
        @Override
        public void onEvent(ConnectionCloseEvent event, Handler handle) {
            // A close event marked successful is only logged; a failed close is sent to the
            // listener as 0x1, even if an SN was already reported.
            if (event.isSuccess()) {
                Utils.isLogError("PosDevice.GetSn", "设备被客户主动断开", false);
            }
            if (event.isFailed()) {
                getSnInterface.getsn(false, "设备链接异常断开(0x1)", "", "", "");
                Utils.isLogError("PosDevice.GetSn", "设备链接异常断开：" + event.getException().getMessage(), false);
            }
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    }
}
