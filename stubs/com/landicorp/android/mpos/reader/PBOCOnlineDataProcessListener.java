// Stand-in for the Landi reader SDK listener com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;

public interface PBOCOnlineDataProcessListener {
    void onPBOCOnlineDataProcess(OnlineDataProcessResult result);

    void onError(int errorCode, String message);
}
