package com.talnerel.wallet.collectMoney;

/**
 * Answer of CollectMoneyModel.toAddCompletionBluthId: whether the reader's Bluetooth id must be sent to the server.
 */
public interface onAddCompletionBluthIdListener {
    void cannotAdd();

    void needToAddInServer(String sn, String posCati, String deviceType, String curDeviceName, String hasexistbluetoothid);

    void notNeedInit();
}
