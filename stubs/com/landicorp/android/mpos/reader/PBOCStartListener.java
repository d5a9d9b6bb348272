// Stand-in for the Landi reader SDK listener com.landicorp.android.mpos.reader.PBOCStartListener.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;

public interface PBOCStartListener {
    void onPBOCStartSuccess(StartPBOCResult result);

    void onError(int errorCode, String message);
}
