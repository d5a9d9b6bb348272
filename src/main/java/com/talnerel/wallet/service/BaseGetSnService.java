/*
 * Reads a device serial number through subclass hooks. getsn stores the context, chosen device and
 * callback, then runs ExtraGetSn and startOpenDev in that order. toCloseDev rebinds the context
 * and callback and calls ExtraClose.
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.talnerel.base.entity.DevInfo;

public abstract class BaseGetSnService {
    public Context context;
    public DevInfo chooseDevice;
    public GetSnInterface getSnInterface;

    public final String TAG = "PosDevice.GetSn";

    public void getsn(Context context, DevInfo devInfo, GetSnInterface getSnInterface) {
        this.context = context;
        this.chooseDevice = devInfo;
        this.getSnInterface = getSnInterface;
        ExtraGetSn();
        startOpenDev();
    }

    public void toCloseDev(Context context, GetSnInterface getSnInterface) {
        this.context = context;
        this.getSnInterface = getSnInterface;
        ExtraClose();
    }

    /**
     * 获取sn额外工作
     */
    public abstract void ExtraGetSn();

    public abstract void startOpenDev();

    protected abstract void ExtraClose();
}
