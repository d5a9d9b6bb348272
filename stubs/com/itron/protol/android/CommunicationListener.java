// Stand-in for the Itron (M7) reader SDK interface com.itron.protol.android.CommunicationListener:
// written from the classes that implement it (OApplication.ItronInit, BlePaymentManager).
package com.itron.protol.android;

public interface CommunicationListener {
    void onError(int errorCode, String errorMessage);

    void onShowMessage(String msg);

    void onWaitingOper();

    void onNfcSwipingcard();

    void onWaitingcard();

    void onWaitingPin();

    void onICWaitingOper();

    void onUploadOfflineTradeRecord(int code, String description);

    void onQueryIcRecord(int code, String description);

    void onRemoveCard(int code, String description);

    void onTimeout();
}
