// Stand-in for the Landi communication library's exchange callback (com.landicorp.robert.comm.api.CommunicationCallBack).
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
    void onReceive(byte[] data);

    void onSendOK();

    void onError(int code, String msg);

    void onTimeout();

    void onProgress(byte[] data);
}
