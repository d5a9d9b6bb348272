/*
 * Event hooks that a device controller reports to its listener: connection and lifecycle changes,
 * card and PIN steps, batch and serial numbers, messages, errors and final outcomes. An
 * implementer must supply every method, so the two flows here leave most of them as empty bodies
 * and act on only a few.
 */
package com.talnerel.payment.callback;

import com.talnerel.payment.common.enums.CardType;

public interface DeviceCallback {

    public void onInit();

    public void onRelease();

    /**
     * TransactionFlow uses this to write the incremented serial number back to the device.
     */
    public void saveBatchNoAndSerial(String batchNo, String serialNo);

    public void onPrepare();

    public void onPinEntry();

    public void onCardRead();

    public void onCardDetect();

    /**
     * TransactionFlow starts submitting its transaction when this arrives.
     */
    public void setBatchInfo(String batchNo, String traceNo);

    public void onFailure(String message);

    public void onMessage(String message);

    public void onBegin();

    public void onConnect();

    public void onCardInsert();

    public void onDisconnect();

    public void onStatus(int status, String message);

    public void onCardInfo(CardType cardType, String cardNo, String expiryDate,
                           String pinBlock, String finalKsnCount, String emv);

    public void onFinish();

    public void onSuccess();

    public void onFlowEnd();

    public void onCancel();

    public void onNotify(String message);

    public void onTimeout();

    public void onWarn(String message);

    public void onRetry();

    public void onReadStacktraceFailed();

    public void onLoad();

    public void onUpdateSystemNoFailed();

    public void onPause();

    public void onResume();

    public void onErrorDetail(String errWhere, String errMsg);

    public void onCode(int code, String emv);

    public void onWait();

    public void onSkip();

    public void onPrint();

    public void onClose();

}
