// Stand-in for the Landi communication library's calibration callback (com.landicorp.robert.comm.api.CalibrateParamCallback).
package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.adapter.CommParameter;

public interface CalibrateParamCallback {
    void onProgress(double progress);

    void onComplete(int result, CommParameter param);

    void onInformation(String info);
}
