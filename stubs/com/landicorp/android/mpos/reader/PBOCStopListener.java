// Stand-in for the Landi reader SDK listener com.landicorp.android.mpos.reader.PBOCStopListener.
package com.landicorp.android.mpos.reader;

public interface PBOCStopListener {
    void onPBOCStopSuccess();

    void onError(int errorCode, String message);
}
