// Stand-in for the Tianyu (TY711/TY633) reader SDK interface com.cylalix.tymposapi.IDeviceDelegate:
// written from the class that implements it (com.talnerel.payment.core.manager.WhtyManager).
package com.cylalix.tymposapi;

import java.util.HashMap;

public interface IDeviceDelegate {
    void onConnectedDevice(boolean result);

    void onDisconnectedDevice(boolean result);

    void onUpdateWorkingKey(boolean[] results);

    void onUpdateMainKey(boolean result);

    void onReadCardData(HashMap hashMap);

    void onReadCard(HashMap hashMap);

    void onWaitingcard();

    void onGetMacWithMKIndex(byte[] bytes);

    void onDownGradeTransaction(HashMap hashMap);
}
