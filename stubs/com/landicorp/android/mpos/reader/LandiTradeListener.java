// Stand-in for the Landi reader SDK listener com.landicorp.android.mpos.reader.LandiTradeListener.
package com.landicorp.android.mpos.reader;

public interface LandiTradeListener {
    void onProgressMsg(String message);

    void onError(int errorCode, String message);
}
