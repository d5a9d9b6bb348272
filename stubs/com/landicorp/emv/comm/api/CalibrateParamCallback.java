// Stand-in for the Landi EMV communication library's calibration callback (com.landicorp.emv.comm.api.CalibrateParamCallback).
package com.landicorp.emv.comm.api;

public interface CalibrateParamCallback {
    void onProgress(double progress);

    void onComplete(int result, CommParameter param);

    void onInformation(String info);
}
