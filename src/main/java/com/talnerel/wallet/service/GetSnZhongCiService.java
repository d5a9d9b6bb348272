/*
 * Gets the serial number through asynchronous listener calls on one shared handler. ExtraGetSn has
 * to run before startOpenDev, because it sets sdjh and registers this object. startOpenDev then
 * connects, and the answer comes back through connectSucceed or connectFailed, with getSN's reply
 * arriving in onReturnSN. Results go to getSnInterface, which the base class provides; the card,
 * discovery and update callbacks do nothing.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;

import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

import java.util.List;

/**
 * Reads the serial number of a ZhongCi ZCS01 reader through SDJHandler, as InitialZhongCiService
 * starts its initialization: connect, then the serial number arrives in onReturnSN. ExtraClose
 * disconnects, and disConnected reports closeDev and releases the handler.
 */
public class GetSnZhongCiService extends BaseGetSnService implements SDJListener {
    /**
     * Null until ExtraGetSn or ExtraClose fetches the handler; startOpenDev and the callbacks
     * dereference it.
     */
    private SDJHandler sdjh;

    @Override
    public void ExtraGetSn() {
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
    }

    @Override
    public void startOpenDev() {
        // The connect call runs off the calling thread; its outcome comes back only through the
        // listener callbacks.
        new Thread() {
            @Override
            public void run() {
                sdjh.connect(chooseDevice.getId());
            }
        }.start();
    }

    @Override
    protected void ExtraClose() {
        // Fetches and registers again so that disConnected comes to this object even if ExtraGetSn
        // never ran.
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
        if (sdjh.isConnect()) {
            sdjh.disconnect();
        } else {
            // Without a live link disconnect is not called, so closeDev is reported here directly.
            getSnInterface.closeDev();
        }
    }

    @Override
    public void connectSucceed() {
        // The serial number is requested only once the link is up.
        sdjh.getSN();
    }

    @Override
    public void connectFailed() {
        getSnInterface.getsn(false, context.getString(R.string.unable_to_connect_device), "", "", "");
    }

    @Override
    public void disConnected() {
        getSnInterface.closeDev();
        // Runs after closeDev has been reported.
        sdjh.onDestroy();
    }

    @Override
    public void onReturnSN(String sn) {
        // A null or empty serial number is reported as a failed read, with the initial-fail
        // message and empty device fields.
        if (sn != null && !sn.isEmpty()) {
            Utils.isLogInfo(TAG, "获取SN成功：" + sn, false);
            getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);
        } else {
            getSnInterface.getsn(false, context.getString(R.string.initial_fail), "", "", "");
        }
    }

    @Override
    public void onReturnCardData(Swipe_Type type, String pan, String dateExpiration, String track2, String icSeq, String icdata) {
    }

    @Override
    public void readCardTimeOut() {
    }

    @Override
    public void onReturnDicoveryDevice(List<BluetoothDevice> devices) {
    }

    @Override
    public void startupdate() {
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void updateResult(String result, String message) {
    }
}
