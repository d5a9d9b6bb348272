/*
 * Connects a card device through a lazily created singleton and reports the outcome to a
 * ResultCallback. Callers run init with a context, the device info and a callback, and then
 * connectDevice. DeviceConnector.prepareController receives the device name, the controller held
 * from the last attempt and this object as the DeviceCallback, and its ready lambda calls init and
 * then connect on the controller. Of the device events, only onSuccess and onFinish act: each
 * reports once through the callback and then clears it. Every other hook is empty.
 */
package com.talnerel.payment.device;

import android.content.Context;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.ResultCallback;

/**
 * 主要用于设备检测、连接功能
 */

public class DeviceConnectFlow implements DeviceCallback {

    private static final String TAG = "m";

    /**
     * Controller from the latest ready callback. It stays null until the first connect reaches
     * startConnect, and later calls pass it back into prepareController.
     */
    private DeviceController manager;
    private Context context;
    private ResultCallback callback;
    private DevInfo devInfo;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches Holder, and JVM class
     * initialization builds it only once, even when several threads call first at the same time.
     */
    private static class Holder {
        private static final DeviceConnectFlow INSTANCE = new DeviceConnectFlow();
    }

    public static DeviceConnectFlow getInstance() {
        return DeviceConnectFlow.Holder.INSTANCE;
    }

    // 准备好了
    private void onDeviceReady(DeviceController manager) {
        startConnect(manager);
    }

    /**
     * Dropping the callback means any later onSuccess or onFinish only logs, so each init reports
     * to its listener at most once.
     */
    private void clearCallback() {
        callback = null;
    }

    // 开始连接
    private void startConnect(DeviceController manager) {
        // Stored so that the next connectDevice hands this same controller back to
        // prepareController.
        this.manager = manager;
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备检测连接流程开始                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        // init runs before connect on every attempt, and connect uses the devInfo from the most
        // recent init call.
        manager.init();
        manager.connect(devInfo);
    }

    // 初始化
    public DeviceConnectFlow init(Context context,
                                  DevInfo devInfo,
                                  ResultCallback callback) {
        // Only the application context is kept, so the static singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.devInfo = devInfo;
        // Replaces any listener from an earlier attempt. init must run before connectDevice,
        // because connectDevice reads context and devInfo.getName().
        this.callback = callback;
        return this;
    }

    public void connectDevice() {
        // Passes this object as the DeviceCallback, so the controller's outcome events arrive
        // here; the lambda forwards the prepared controller to onDeviceReady.
        DeviceConnector.prepareController(context, devInfo.getName(), manager, this, manager -> {
            onDeviceReady(manager);
        });
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void saveBatchNoAndSerial(String batchNo, String serialNo) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPinEntry() {
    }

    @Override
    public void onCardRead() {
    }

    @Override
    public void onCardDetect() {
    }

    @Override
    public void setBatchInfo(String batchNo, String traceNo) {
    }

    @Override
    public void onFailure(String errorMsg) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onCardInsert() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onCardInfo(CardType cardType, String cardNo, String expiryDate, String pinBlock, String finalKsnCount, String emv) {
    }

    // 设备连接失败
    @Override
    public void onFinish() {
        // onFinish counts as the failure outcome: it reports false with "设备连接失败" (device
        // connection failed), logs the end banner and clears the listener.
        LogUtils.debug(TAG, "连接设备失败");
        if (callback != null) {
            callback.onResult(false, "设备连接失败");
        }
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备检测连接流程结束                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        clearCallback();
    }

    // 设备连接成功
    @Override
    public void onSuccess() {
        // Mirrors onFinish but reports true, then logs the same end banner and clears the
        // listener.
        LogUtils.debug(TAG, "连接设备成功");
        if (callback != null) {
            callback.onResult(true, "设备连接成功");
        }
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备检测连接流程结束                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        clearCallback();
    }

    @Override
    public void onFlowEnd() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNotify(String message) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onWarn(String message) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onReadStacktraceFailed() {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUpdateSystemNoFailed() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onErrorDetail(String errWhere, String errMsg) {
    }

    @Override
    public void onCode(int code, String emv) {
    }

    @Override
    public void onWait() {
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onPrint() {
    }

    @Override
    public void onClose() {
    }

}
