/*
 * Runs a single SN lookup. init stores the context, chosen device and result callback.
 * startProcedure asks DeviceType for a PosDeviceManager and hands it to GetSnProcedure, which
 * initialises it and starts the connection. Acting as that manager's listener, a successful
 * connect triggers getSn, and the SN result or a connect or SN failure is reported to
 * GetSnInterface. The instance is shared, so init must precede startProcedure, and a later init
 * overwrites the device and callback of a lookup still in progress.
 */
package com.talnerel.wallet.devicemanager.procedure;

import android.content.Context;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.service.GetSnInterface;
import com.talnerel.wallet.service.ProcedureType;
import com.talnerel.wallet.util.DeviceType;
import com.talnerel.wallet.util.Utils;

/**
 * 获取sn号流程
 */

public class GetSnProcedure implements PosResultListener {

    public static final String TAG = "PosDevice.GetSn";

    public GetSnInterface getSnInterface;

    public Context context;

    public DevInfo chooseDevice;

    public PosDeviceManager manager;
    public String deviceName;

    /**
     * The holder class is loaded on first call, so the instance is created lazily, once, under JVM
     * class-initialisation locking.
     */
    public static GetSnProcedure getInstance() {
        return GetSnProcedure.SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final GetSnProcedure sInstance = new GetSnProcedure();
    }

    /**
     * Returning this allows getInstance().init(...).startProcedure(type). A null chooseDevice
     * throws here when the name is read.
     */
    public GetSnProcedure init(Context context, DevInfo chooseDevice, GetSnInterface getSnInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.getSnInterface = getSnInterface;
        this.deviceName =  chooseDevice.getName();
        return this;
    }



    public void startProcedure(ProcedureType type){
        DeviceType.swichDeviceType(context, deviceName, manager, this, new DeviceType.DeviceTypeListener() {
            @Override
            public void todo(PosDeviceManager manager) {
                GetSnProcedure(manager);
            }
        });

    }

    public void GetSnProcedure(PosDeviceManager manager) {
        // The manager is stored before connecting so the callbacks below talk to the same one, and
        // init runs first because managers may set up state there that connect relies on.
        this.manager = manager;
        this.manager.init();
        this.manager.connect(chooseDevice);
    }

    @Override
    public void catchException(String beforeWhere, String exception) {
        Utils.LogError(TAG, beforeWhere + exception);
    }

    @Override
    public void connectResuleSuccess() {
        Utils.LogInfo(TAG, "设备连接成功");
        // The SN is requested on the connection just opened; the reply comes via getSnSuccess or
        // getSnFail.
        manager.getSn();
    }

    @Override
    public void connectResultFail() {
        Utils.LogError(TAG, "设备连接失败");
        // On connect failure the reply carries a message, and the id, name and SN are empty.
        getSnInterface.getsn(false, context.getString(R.string.unable_to_connect_device), "", "", "");
    }

    @Override
    public void disConnectSuccess() {
        Utils.LogInfo(TAG, "设备断开连接");
    }

    @Override
    public void getSnSuccess(String sn) {
        Utils.LogInfo(TAG, "Sn获取成功:" + sn);
        //断开设备
        manager.disconnect();
        getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);
    }

    @Override
    public void getSnFail() {
        Utils.LogError(TAG, "Sn获取失败");
        // An SN failure reports an empty message and empty fields, unlike connect failure.
        getSnInterface.getsn(false, "", "", "", "");
    }


    @Override
    public void loadMainKeySuccess() {

    }

    @Override
    public void loadMainKeyFail() {

    }

    @Override
    public void toLoadPinKey() {

    }

    @Override
    public void loadPinKeySuccess() {

    }

    @Override
    public void loadPinKeyFail() {

    }

    @Override
    public void loadMacKeySuccess() {

    }

    @Override
    public void loadMacKeyFail() {

    }

    @Override
    public void loadPinAndMacKeySuccess() {

    }

    @Override
    public void loadPinAndMacKeyFail() {

    }

    @Override
    public void readBatchNoAndSerailNoSuccess(String Batchno, String SerailNo) {


    }

    @Override
    public void readBatchNoAndSerailNoFail() {

    }


    @Override
    public void writeBatchNoAndSerailNoSuccess(String Batchno, String SerailNo) {

    }

    @Override
    public void writeBatchNoAndSerailNoFail() {

    }

    @Override
    public void clearAIDsSuccess() {

    }

    @Override
    public void clearAIDsFail() {

    }

    @Override
    public void addAIDsSuccess() {

    }

    @Override
    public void addAIDsFail() {

    }


    @Override
    public void clearPublicKeySuccess() {

    }

    @Override
    public void clearPublicKeyFail() {

    }

    @Override
    public void addPublicKeySuccess() {

    }

    @Override
    public void addPublicKeyFail() {

    }


}
