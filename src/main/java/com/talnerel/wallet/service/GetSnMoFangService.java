/*
 * Reads a serial number through the Controler SDK as a BaseGetSnService subclass: ExtraGetSn calls
 * OApplication.MFInit, startOpenDev connects and reads the POS info on a worker thread, and
 * ExtraClose disconnects and tears the SDK down. All results go to getSnInterface.getsn.
 */
package com.talnerel.wallet.service;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

/**
 * 获取sn
 */
public class GetSnMoFangService extends BaseGetSnService {
    private String sn;

    @Override
    public void ExtraGetSn() {
        OApplication.MFInit();
    }

    @Override
    public void startOpenDev() {
        Utils.isLogInfo("PosDevice.GetSn", "chooseDevice.getId() = " + chooseDevice.getId(), false);
        // Connecting and reading run on a new thread, so getSnInterface is called from that
        // thread, not from the caller's.
        new Thread() {
            @Override
            public void run() {
                ConnectPosResult rc = Controler.connectPos(chooseDevice.getId());
                if (rc.bConnected) {
                    getMFSn();
                } else {
                    Utils.isLogError("PosDevice.GetSn", "设备连接失败", false);
                    // A failed connection is the only case reported with a user-facing message;
                    // getMFSn is never reached.
                    getSnInterface.getsn(false, context.getString(R.string.unable_to_connect_device), "", "", "");
                }
            }
        }.start();
    }

    @Override
    protected void ExtraClose() {
        Controler.disconnectPos();
        Controler.Destory();
    }

    private void getMFSn() {
        ReadPosInfoResult result = Controler.ReadPosInfo();
        // A communication error and an empty SN are told apart only in the log; the listener gets
        // the same bare failure for both.
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            sn = result.sn;
            if (!sn.isEmpty()) {
                Utils.isLogInfo("PosDevice.GetSn", "sn获取成功:" + sn, false);
                getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);
            } else {
                Utils.isLogError("PosDevice.GetSn", "sn获取失败,sn为空", false);
                getSnInterface.getsn(false, "", "", "", "");
            }
        } else {
            Utils.isLogError("PosDevice.GetSn", "sn获取失败,commResult为ERROR", false);
            getSnInterface.getsn(false, "", "", "", "");
        }
    }
}
