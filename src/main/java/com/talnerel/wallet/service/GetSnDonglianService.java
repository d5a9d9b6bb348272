/*
 * Connects to a Bluetooth card reader through CDCSwiperController and reads its serial number.
 * getsn stores the context, the chosen device and the callback, builds the controller around an
 * inner listener, and starts the connect on a worker thread. From then on the controller drives
 * the flow through listener callbacks. A successful connection requests device info, and
 * onReturnDeviceInfo reports the KSN value together with the chosen device's id and name. Connect
 * failure, errors, thrown exceptions and the cancel key are each reported as getsn(false, ...).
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
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 文件描述：获取设备SN
 * 功能说明：连接蓝牙设备并读取设备SN
 */
public class GetSnDonglianService {
    private final boolean isLog = true;
    private static final String TAG = "PosDevice";

    private DevInfo chooseDevice;

    /**
     * Created in getsn and reused by toCloseDev when it builds its own controller.
     */
    private DCSwiperControllerListener listener;

    private CDCSwiperController m_dcswiperController;

    private GetSnInterface getSnInterface;
    private Context context;

    public GetSnDonglianService() {

    }

    public void getsn(Context context, DevInfo chooseDevice,
                      GetSnInterface getSnInterface) {

        this.context = context;
        this.chooseDevice = chooseDevice;
        this.getSnInterface = getSnInterface;

        this.listener = new myDCSwiperControllerListener();
        m_dcswiperController = new CDCSwiperController(context, listener);

        startOpenDev();
    }

    /**
     * 关闭服务
     *
     * @param context
     */
    public void toCloseDev(Context context,
                           GetSnInterface getSnInterface) {
        this.context = context;
        this.getSnInterface = getSnInterface;

        // A new controller is built here instead of reusing m_dcswiperController. closeDev cancels
        // and disconnects through it, and the caller is told the channel is closed without waiting
        // for onDeviceDisconnected, which only logs.
        m_dcswiperController = new CDCSwiperController(context, listener);
        closeDev();
        getSnInterface.closeDev();
    }

    /**
     * 连接设备
     */
    public void startOpenDev() {

        final DeviceInfo device = new DeviceInfo();
        device
                .setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        // Only the identifier reaches connectDevice; the channel and name set on this DeviceInfo
        // are not passed on.
        device.setIdentifier(chooseDevice.getId());
        device.setName(chooseDevice.getName());

        // connectDevice runs on its own thread so getsn returns at once. A thrown exception is
        // reported as failure with empty strings.
        new Thread() {
            public void run() {
                try {
                    m_dcswiperController.connectDevice(device.getIdentifier(),
                            20);
                } catch (Exception e) {
                    Utils.isLogError(TAG, "startOpenDev.error:" + Log.getStackTraceString(e), isLog);
                    getSnInterface.getsn(false, "", "", "", "");
                }
            }
        }.start();
    }

    /**
     * 获取Sn
     */
    private void getSn() {
        try {
            // Only sends the request; the serial arrives later in onReturnDeviceInfo.
            m_dcswiperController.getDeviceInfo();
        } catch (Exception e) {
            Utils.isLogError(TAG, "getSn.error:" + Log.getStackTraceString(e), isLog);
            getSnInterface.getsn(false, "", "", "", "");
        }
    }

    /**
     * 取消交易并断开设备
     */
    private void closeDev() {
        // Any pending trade is cancelled before the link is dropped.
        m_dcswiperController.cancleTrans();
        m_dcswiperController.disconnectDevice();
    }

    class myDCSwiperControllerListener implements DCSwiperControllerListener {

        @Override
        public void onDeviceConnected() {// 连接成功
            Utils.isLogInfo(TAG, "onDeviceConnected", isLog);
            // Connecting and reading the serial form one chain, so no separate call from the
            // caller is needed after getsn.
            getSn();// 直接获取sn
        }

        @Override
        public void onDeviceConnectedFailed() {// 连接失败
            Utils.isLogInfo(TAG, "onDeviceConnectedFailed", isLog);
            getSnInterface.getsn(false, "连接设备失败", "", "", "");
        }

        @Override
        public void onDeviceDisconnected() {
            Utils.isLogInfo(TAG, "onDeviceDisconnected", isLog);
        }

        @Override
        public void onDeviceScanning() {
        }

        @Override
        public void onDeviceScanStopped() {

        }

        @Override
        public void onDeviceListRefresh(List<DcBleDevice> arg0) {

        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> paramMap) {
            Utils.isLogInfo(TAG, "onReturnDeviceInfo", isLog);

            // The serial comes from the KSN key of the returned map. If that key is absent, null
            // is passed as sn with the success flag.
            String deviceSn = paramMap.get("KSN");

            getSnInterface.getsn(true, "", chooseDevice.getId(),
                    chooseDevice.getName(), deviceSn);
        }

        /**
         * Errors, like timeouts, are reported to the caller as a failed getsn result.
         */
        @Override
        public void onError(int arg0) {
            Utils.isLogError(TAG, "onError:" + arg0, isLog);
            getSnInterface.getsn(false, "", "", "", "");
        }

        @Override
        public void onPressCancleKey() {
            // Pressing cancel on the reader ends the request with the localized cancel text as the
            // error message.
            getSnInterface.getsn(false, context
                    .getString(R.string.cancle_trade), "", "", "");
        }

        /**
         * Nothing is reported from this callback.
         */
        @Override
        public void onTimeout() {
        }

        @Override
        public void onWaitingForCardSwipe() {

        }

        @Override
        public void onWaitingForDevice() {

        }

        @Override
        public void onNeedInsertICCard() {

        }

        @Override
        public void onReturnCardInfo(Map<String, String> arg0) {

        }

        @Override
        public void onReturnPinBlock(String s) {

        }

        @Override
        public void onDetectedCard() {

        }

    }
}
