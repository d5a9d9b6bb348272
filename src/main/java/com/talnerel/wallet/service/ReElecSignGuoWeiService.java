/*
 * Drives a Bluetooth SmitSDJ device to read its serial number and compute MACs for re-signing.
 * StartReElecSign connects after a one-second delay, and onDeviceConnected then requests device
 * info. onResponse trims the returned device_sn and passes it to the base class's checkSn().
 * generateMacWithPos computes a MAC on a worker thread while the caller polls the shared mac
 * field. Each entry point re-fetches the SDK instance and re-registers onSmitListener before using
 * it, so callbacks always reach this listener.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.util.List;

import org.json.JSONObject;

import smit.oem.SmitSDJ;

public class ReElecSignGuoWeiService extends BaseReElecSignService {
    /**
     * SDK handle shared by the listener and every method; it is assigned only in StartReElecSign,
     * close or buildElecSignDataInit, so one of them must run before generateMacWithPos.
     */
    private SmitSDJ smit;
    private static String deviceId;


    public ReElecSignGuoWeiService(Context context, ReElecSignInterface reElecSignInterface) {
        super(context, reElecSignInterface);
    }

    /**
     * Created with the constructing thread's Looper, so the delayed connect in StartReElecSign
     * runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Connection and response callbacks for the SDK; they drive the flow connect, then request
     * info, then check SN, and report failures through reElecSignInterface.
     */
    private SmitSDJ.OnSmitSDJListener onSmitListener = new SmitSDJ.OnSmitSDJListener() {
        @Override
        public void onFoundDevice(List<BluetoothDevice> bluetoothDevices, BluetoothDevice bluetoothDevice) {
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> bluetoothDevices) {
        }

        // Connecting only opens the link; the serial number arrives later in onResponse under the
        // same command code.
        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
            Utils.isLogInfo("PosDevice.reElec", "设备连接成功", false);
            // 8747: request device info
            smit.exec(8747, null);
        }

        // Tells the caller the device is closed, then stops the SDK session.
        @Override
        public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
            Utils.isLogInfo("PosDevice.reElec", "连接断开", false);
            reElecSignInterface.closeDev();
            smit.stop();
        }

        // Any SDK error is reported as a failed SN check, even when it happens after connecting.
        @Override
        public void onError(int code, String message) {
            Utils.isLogError("PosDevice.reElec", "连接错误：errorCode：" + code + ",errorMsg：" + message, false);
            reElecSignInterface.checkSn(false, message);
        }

        @Override
        public void onResponse(int cmd, Object rspData) {
            switch (cmd) {
                case 8747:
                    Utils.isLogInfo("PosDevice.reElec", "获取设备信息：" + rspData, false);
                    try {
                        // The response is a JSON string; a parse error or missing key is caught
                        // below and only printed, so no callback fires in that case.
                        JSONObject jsonObject = new JSONObject((String) rspData);
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                            sn = jsonObject.getString("device_sn");
                            // Keeps only the last 12 characters; for example, a 20-character
                            // device_sn keeps characters 8 through 19.
                            sn = sn.substring(sn.length() - 12, sn.length());
                            checkSn();
                        } else {
                            Utils.isLogInfo("PosDevice.reElec", "获取国微Sn失败", false);
                            reElecSignInterface.checkSn(false, "Sn获取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Blocks the caller while a worker thread calls calcMacSync and stores the upper-cased "MAC"
     * field of the JSON reply in mac.
     */
    @Override
    public String generateMacWithPos(final String macXORSource) {
        Log.i("PosDevice.reElec", "generateMacWithPos.macXORSource:" + macXORSource.toString());
        mac = null;
        try {
            Runnable calcMacRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mac_mode", 4);
                        jsonObject.put("block_flag", 0x03);
                        String macXORSource16 = Utils.letterToH(macXORSource);
                        jsonObject.put("block_data", macXORSource16);
                        Utils.isLogInfo("PosDevice.reElec", "jsonObject = " + jsonObject.toString(), false);

                        String macRsp = smit.calcMacSync(jsonObject.toString());
                        Utils.isLogInfo("PosDevice.reElec", "****************************", false);
                        Utils.isLogInfo("PosDevice.reElec", "计算mac:" + macRsp, false);
                        Utils.isLogInfo("PosDevice.reElec", "****************************", false);
                        com.alibaba.fastjson.JSONObject jb = JSON.parseObject(macRsp);
                        String macValue = jb.getString("MAC");

                        mac = macValue.toUpperCase();
                    } catch (Exception e) {
                        Log.e("PosDevice.reElec", "generateMacWithPos.error:" + Log.getStackTraceString(e));
                        reElecSignInterface.reElecSign(false, "签名失败，计算mac异常");
                    }
                }
            };
            new Thread(calcMacRunnable).start();
            // Polls every 200 ms for up to 51 rounds, about 10.2 seconds, and stops early once the
            // worker sets mac.
            for (int i = 0; i <= 50; i++) {
                Thread.sleep(200);
                if (mac != null) {
                    break;
                }
            }
            // Null if the worker failed or did not finish within the polling window.
            return mac;
        } catch (Exception e) {
            Log.e("PosDevice.reElec", "计算Mac失败:" + Log.getStackTraceString(e));
            reElecSignInterface.reElecSign(false, "签名失败，计算mac异常");
        }
        return mac;
    }

    /**
     * Stores the sign request, then waits 1000 ms before binding the SDK and connecting; the
     * result arrives through onSmitListener.
     */
    @Override
    public void StartReElecSign(final DevInfo chooseDevice, String signSn) {
        this.signSn = signSn;
        this.chooseDevice = chooseDevice;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smit = OApplication.getdeviceApi(context);
                // The listener is set before start and connect so that their callbacks are
                // delivered to it.
                smit.setOnSmitSDJListener(onSmitListener);
                smit.start();
                try {
                    deviceId = chooseDevice.getId();
                    smit.connect(chooseDevice.getId());
                } catch (Exception e) {
                    reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
                }
            }
        }, 1000);
    }

    /**
     * Re-binds and starts the SDK so that disconnect works even when no session was started in
     * this instance.
     */
    @Override
    public void close(String deviceId) {
        smit = OApplication.getdeviceApi(context);
        smit.setOnSmitSDJListener(onSmitListener);
        smit.start();
        smit.disconnect(deviceId);
    }

    /**
     * Binds the SDK and listener without connecting, so that later MAC calls have a handle.
     */
    @Override
    public void buildElecSignDataInit() {
        smit = OApplication.getdeviceApi(context);
        smit.setOnSmitSDJListener(onSmitListener);
    }
}
