// Stand-in for the Landi communication library's firmware-download callback
// (com.landicorp.bluetooth.comm.api.DownloadCallback).
package com.landicorp.bluetooth.comm.api;

public interface DownloadCallback {
    void onDownloadProgress(int current, int total);

    void onDownloadComplete();

    void onDownloadError(int code);
}
