/*
 * Drives a Bluetooth swiper controller for the append-signature flow. StartReElecSign stores the
 * signature SN and chosen device, gets a controller from OApplication.DongLianInit bound to the
 * inner listener, and connects on a background thread. The listener's callbacks carry the flow on:
 * once connected it requests device info and passes the KSN entry to checkSn, and connection
 * failures go to checkSn(false, ...). generateMacWithPos computes MACs on the current controller,
 * while close and buildElecSignDataInit each get a controller paired with a new listener.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 追加签名实现类
 */
public class ReElecSignDonglianService extends BaseReElecSignService {

    /**
     * Both fields are reassigned together whenever a controller is requested, so the listener
     * always matches the latest DongLianInit call.
     */
    private DCSwiperControllerListener listener;
    private CDCSwiperController m_dcswiperController;

    public ReElecSignDonglianService(Context _context, ReElecSignInterface _reElecSignInterface) {
        super(_context, _reElecSignInterface);
    }

    @Override
    public void close(String deviceId) {
        // A controller is obtained first so that cancel and disconnect act on it, and then the
        // interface is told the device is closed.
        listener = new myDCSwiperControllerListener();
        m_dcswiperController = OApplication.DongLianInit(context, listener);
        m_dcswiperController.cancleTrans();
        m_dcswiperController.disconnectDevice();
        reElecSignInterface.closeDev();
    }

    class myDCSwiperControllerListener implements DCSwiperControllerListener {

        @Override
        public void onDeviceScanning() {
        }

        @Override
        public void onDeviceListRefresh(List<DcBleDevice> device_list) {
        }

        @Override
        public void onDeviceScanStopped() {
        }

        @Override
        public void onDeviceConnectedFailed() {
            // A failed connection is reported through checkSn, the same callback that receives the
            // SN result.
            reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
        }

        @Override
        public void onDeviceConnected() {
            Utils.isLogInfo("PosDevice.reElec", "onDeviceConnected", false);
            getSn();
        }

        @Override
        public void onDeviceDisconnected() {
        }

        @Override
        public void onWaitingForDevice() {
        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
            Utils.isLogInfo("PosDevice.reElec", "onReturnDeviceInfo", false);
            // The SN is the "KSN" entry of the info map; if that key is absent, the field becomes
            // null before checkSn runs.
            sn = deviceInfo.get("KSN");
            checkSn();
        }

        @Override
        public void onWaitingForCardSwipe() {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onError(int errorState) {
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
        }

        @Override
        public void onNeedInsertICCard() {
        }

        @Override
        public void onDetectedCard() {
        }

        @Override
        public void onPressCancleKey() {
        }

        @Override
        public void onReturnPinBlock(String pinBlock) {
        }
    }

    /**
     * 获取sn
     */
    private void getSn() {
        try {
            // The info is delivered asynchronously to onReturnDeviceInfo; only exceptions thrown
            // by the request itself are reported here.
            m_dcswiperController.getDeviceInfo();
        } catch (Exception e) {
            Utils.isLogError("PosDevice.reElec", "getSn.error:" + Log.getStackTraceString(e), false);
            reElecSignInterface.checkSn(false, "Sn获取异常");
        }
    }

    @Override
    public String generateMacWithPos(String macSource) {
        // On an exception the failure is reported, but the method still returns the mac field,
        // which then holds whatever value it had before.
        try {
            /**计算MAC**/
            mac = m_dcswiperController.calcMac(macSource);
        } catch (Exception e) {
            Utils.isLogError("PosDevice.reElec", "计算Mac异常：" + Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",获取Mac异常");
        }
        return mac;
    }

    @Override
    public void StartReElecSign(DevInfo chooseDevice, String signSn) {
        this.signSn = signSn;
        listener = new myDCSwiperControllerListener();
        m_dcswiperController = OApplication.DongLianInit(context, listener);
        this.chooseDevice = chooseDevice;
        startOpenDev();
    }

    public void startOpenDev() {
        // Only the identifier is read back from this object when connecting; channel and name are
        // set but not used by the call below.
        DeviceInfo device = new DeviceInfo();
        device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        device.setIdentifier(chooseDevice.getId());
        device.setName(chooseDevice.getName());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The outcome arrives through onDeviceConnected or onDeviceConnectedFailed;
                    // exceptions thrown by the call are reported as a connection failure.
                    m_dcswiperController.connectDevice(device.getIdentifier(), 20L);
                } catch (Exception e) {
                    Utils.isLogError("PosDevice.reElec", "startOpenDev.error:" + Log.getStackTraceString(e), false);
                    reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device) + "，连接异常");
                }
            }
        }.start();
    }

    @Override
    public void buildElecSignDataInit() {
        // Only replaces the listener and controller; no connection or signing is started here.
        listener = new myDCSwiperControllerListener();
        m_dcswiperController = OApplication.DongLianInit(context, listener);
    }

}
