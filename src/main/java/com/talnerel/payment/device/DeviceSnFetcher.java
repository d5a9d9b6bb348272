/*
 * Connects to a card device only to read its serial number, then disconnects and returns the
 * number through TransResultCallback. startConnect hands DeviceConnector the onManagerReady
 * callback, which binds the controller and connects. onSuccess asks for the SN, and onMessage
 * delivers it. Connection failure arrives in onFinish and SN failure in onResume, both reported as
 * false, while most other DeviceCallback handlers do nothing. configure must run first, and the
 * singleton keeps its fields across fetches.
 */
package com.talnerel.payment.device;

import android.content.Context;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.TransResultCallback;

public class DeviceSnFetcher implements DeviceCallback {
    
    public static final String TAG = "o";
    
    public static DeviceSnFetcher getInstance() {
        return SingletonHolder.instance;
    }
    
    private static class SingletonHolder {
        private static final DeviceSnFetcher instance = new DeviceSnFetcher();
    }
    
    /**
     * Public fields set by configure and bindAndConnect; the singleton keeps them between fetches.
     */
    public Context context;
    public String deviceName;
    public DevInfo devInfo;
    public TransResultCallback callback;
    public DeviceController controller;
    
    /**
     * Reads the name from devInfo at once, so a null devInfo throws here; the context is stored as
     * passed.
     */
    public DeviceSnFetcher configure(Context context, DevInfo devInfo, TransResultCallback callback) {
        this.context = context;
        this.devInfo = devInfo;
        deviceName = devInfo.getName();
        this.callback = callback;
        return this;
    }
    
    public void startConnect() {
        // Passes the controller from the previous fetch, or null on the first, with onManagerReady
        // to receive the one to use.
        DeviceConnector.prepareController(context, deviceName, controller, this, this::onManagerReady);
    }
    
    private void onManagerReady(DeviceController controller) {
        bindAndConnect(controller);
    }
    
    @Override
    public void onInit() {
    
    }
    
    @Override
    public void onMessage(final String sn) {
        LogUtils.debug(TAG, "Sn获取成功:" + sn);
        // 断开连接
        controller.disconnect();
        // Reports success with an empty message, followed by the device's id, its name and the SN.
        callback.onResult(true, "", devInfo.getId(), devInfo.getName(), sn);
    }
    
    @Override
    public void onBegin() {
    
    }
    
    @Override
    public void onConnect() {
    
    }
    
    @Override
    public void onRelease() {
    
    }
    
    @Override
    public void onLoad() {
    
    }
    
    @Override
    public void saveBatchNoAndSerial(String batchNo, String serial) {
    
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
    public void onCardInsert() {
    
    }
    
    @Override
    public void onDisconnect() {
    
    }
    
    @Override
    public void onCode(int errorCode, String errorMsg) {
    
    }
    
    @Override
    public void onStatus(int retVal, String data) {
    
    }
    
    @Override
    public void setBatchInfo(String batchName, String serial) {
    
    }
    
    @Override
    public void onCardInfo(CardType cardType, String cardNo, String expiry, String serial, String pinBlock, String icData) {
    
    }
    
    @Override
    public void onFinish() {
        LogUtils.verbose(TAG, "设备连接失败");
        // Connection failure: reports a localized message with empty id, name and SN, and issues
        // no disconnect.
        callback.onResult(false, context.getString(R.string.unable_to_connect_device), "", "", "");
    }
    
    @Override
    public void onSuccess() {
        LogUtils.debug(TAG, "设备连接成功");
        // Only step after connecting: the SN comes to onMessage, a failure to onResume.
        controller.getSn();
    }
    
    @Override
    public void onFailure(String errMsg) {
    
    }
    
    @Override
    public void onFlowEnd() {
        // Only logs; the result has already been delivered from onMessage, onFinish or onResume.
        LogUtils.debug(TAG, "设备断开连接");
    }
    
    public void bindAndConnect(DeviceController manager) {
        // The outcome of connect arrives in onSuccess or onFinish.
        controller = manager;
        controller.init();
        controller.connect(devInfo);
    }
    
    @Override
    public void onCancel() {
    
    }
    
    @Override
    public void onUpdateSystemNoFailed() {
    
    }
    
    @Override
    public void onPause() {
    
    }
    
    @Override
    public void onNotify(String errMsg) {
    
    }
    
    @Override
    public void onResume() {
        LogUtils.verbose(TAG, "Sn获取失败");
        // SN failure carries an empty message and empty fields, and does not disconnect.
        callback.onResult(false, "", "", "", "");
    }
    
    @Override
    public void onReadStacktraceFailed() {
    
    }
    
    @Override
    public void onTimeout() {
    
    }
    
    @Override
    public void onErrorDetail(String errorDetail, String pilotlightStatus) {
        // Joined without a separator and only logged.
        LogUtils.verbose(TAG, errorDetail + pilotlightStatus);
    }
    
    @Override
    public void onWarn(String warnMessage) {
    
    }
    
    @Override
    public void onRetry() {
    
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
