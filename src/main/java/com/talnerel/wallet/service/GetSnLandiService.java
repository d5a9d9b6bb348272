/*
 * Gets the serial number of a Landi reader in three steps. ExtraGetSn takes the LandiMPos
 * instance, startOpenDev opens the chosen device over Bluetooth in master-slave mode on a new
 * thread, and a successful open asks for the device info. The result goes to getSnInterface.getsn:
 * the device id, name and SN on success, or a failure message and empty strings otherwise.
 * startOpenDev uses landiMPOS without a null check, so ExtraGetSn has to run first; ExtraClose
 * fetches the instance itself if needed.
 */
package com.talnerel.wallet.service;

import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

/**
 * Reads the serial number of a Landi M18/M35 reader: opens it over Bluetooth as InitialLandiService
 * does and answers with the device info's SN. ExtraClose closes the reader and then reports closeDev.
 */
public class GetSnLandiService extends BaseGetSnService {
    private LandiMPos landiMPOS;

    @Override
    public void ExtraGetSn() {
        landiMPOS = LandiMPos.getInstance(context);
    }

    @Override
    public void startOpenDev() {
        // The identifier and name come from chooseDevice and are also returned together with the
        // SN.
        final DeviceInfo device = new DeviceInfo();
        device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        device.setIdentifier(chooseDevice.getId());
        device.setName(chooseDevice.getName());
        new Thread() {
            @Override
            public void run() {
                try {
                    landiMPOS.openDevice(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE, device,
                            new BasicReaderListeners.OpenDeviceListener() {
                                @Override
                                public void openSucc() {
                                    getDeviceSn();
                                }

                                @Override
                                public void openFail() {
                                    // An open failure and an exception from openDevice report the
                                    // same message, so the caller cannot tell them apart.
                                    getSnInterface.getsn(false, context.getString(R.string.unable_to_connect_device), "", "", "");
                                }
                            });
                } catch (Exception e) {
                    // The stack trace is logged before reporting, because the caller only receives
                    // the generic message.
                    Utils.isLogError(TAG, "连接设备异常：" + Log.getStackTraceString(e), false);
                    getSnInterface.getsn(false, context.getString(R.string.unable_to_connect_device), "", "", "");
                }
            }
        }.start();
    }

    private void getDeviceSn() {
        landiMPOS.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                getSnInterface.getsn(false, context.getString(R.string.initial_fail), "", "", "");
            }

            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo dinfo) {
                String sn = dinfo.deviceSN;
                // A null or empty SN counts as a failure and reports initial_fail, the same as a
                // device-info error.
                if (sn != null && !sn.isEmpty()) {
                    Utils.isLogInfo(TAG, "获取SN成功：" + sn, false);
                    getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);
                } else {
                    getSnInterface.getsn(false, context.getString(R.string.initial_fail), "", "", "");
                }
            }
        });
    }

    @Override
    protected void ExtraClose() {
        // Close can be called without a prior ExtraGetSn, so the instance is fetched here if it is
        // missing.
        if (landiMPOS == null) {
            landiMPOS = LandiMPos.getInstance(context);
        }
        new Thread() {
            @Override
            public void run() {
                landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                    @Override
                    public void closeSucc() {
                        // closeDev is reported only on success; no other close outcome is handled
                        // here.
                        getSnInterface.closeDev();
                    }
                });
            }
        }.start();
    }
}
