package com.talnerel.http.client.download;

/**
 * Progress and outcome of HttpApiManager.downloadFile.
 */
public interface DownloadCallback2 {
    void onProgress(int progress);

    void onSuccess();

    void onError(String message);
}
