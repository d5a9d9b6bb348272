// Stand-in for the Landi EMV communication library's exchange callback
// (com.landicorp.emv.comm.api.CommunicationCallBack). Every event has an empty default, so an
// implementer handles the ones it needs (the library's two callback styles: onSendOK/onProgress
// and onSendDone/onPacket).
package com.landicorp.emv.comm.api;

public interface CommunicationCallBack {
    default void onReceive(byte[] data) {
    }

    default void onError(int code, String msg) {
    }

    default void onTimeout() {
    }

    default void onSendOK() {
    }

    default void onProgress(byte[] data) {
    }

    default void onSendDone() {
    }

    default void onPacket(byte[] data) {
    }
}
