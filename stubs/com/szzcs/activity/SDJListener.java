// Stand-in for the ZhongCi (ZCS01) reader SDK interface com.szzcs.activity.SDJListener: written from
// the classes that implement it (com.talnerel.wallet.service *ZhongCi*, ZhongCiManager).
package com.szzcs.activity;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SDJListener {
    void connectSucceed();

    void connectFailed();

    void disConnected();

    void onReturnSN(String sn);

    /**
     * A card read: the card number, expiry YYMM, track 2 (D separator), card sequence number and
     * the chip data (TLV hex); the last three are empty for a stripe.
     */
    void onReturnCardData(Swipe_Type type, String pan, String dateExpiration, String track2, String icSeq, String icdata);

    void readCardTimeOut();

    void onReturnDicoveryDevice(List<BluetoothDevice> devices);

    void startupdate();

    void updateProgress(int progress);

    void updateResult(String result, String message);
}
