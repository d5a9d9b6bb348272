// Stand-in for the JHL (A80/M60-A) reader SDK interface com.jhl.jhlblueconn.BlueStateListenerCallback:
// written from the class that implements it (com.talnerel.payment.core.manager.BluetoothPosManager).
package com.jhl.jhlblueconn;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Map;

public interface BlueStateListenerCallback {
    void onReadCardData(Map map);

    void swipCardSucess(String s);

    void swipPinSucess(String pinBlock);

    void onTimeout();

    void onWaitingForCardSwipe();

    void onDetectIC();

    void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices);

    void onScanTimeout();

    void onError(int errorCode, String errMsg);

    void onLoadMasterKeySucc(Boolean success);

    void onLoadWorkKeySucc(Boolean success);

    void getGetSucess(boolean success, String batchNum, String serialNo);

    void getMacSucess(String mac);

    void onSetSucc(Boolean success);

    /** Not every reader firmware sends the QC codes callback; the older reader services do not take it. */
    default void onCallBackQC_Codes() {
    }

    void onBluetoothConected();

    void onBluetoothConectedFail();

    void onBluetoothDisconnected();

    void onBluetoothIng();

    void onBluetoothPowerOn();

    void onBluetoothPowerOff();

    void onDeviceInfo(Map<String, String> map);
}
