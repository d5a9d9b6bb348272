// Stand-in for the Landi reader SDK model class com.landicorp.android.mpos.reader.model.OnlineDataProcessResult
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {
    private OnlineDataProcessOption onlineDataProcessOption;
    private byte[] ICCardData;

    public OnlineDataProcessOption getOnlineDataProcessOption() {
        return onlineDataProcessOption;
    }

    public void setOnlineDataProcessOption(OnlineDataProcessOption onlineDataProcessOption) {
        this.onlineDataProcessOption = onlineDataProcessOption;
    }

    public byte[] getICCardData() {
        return ICCardData;
    }

    public void setICCardData(byte[] ICCardData) {
        this.ICCardData = ICCardData;
    }

    public enum OnlineDataProcessOption {
        APPROVE, DENIAL, IC_TRADE_FAILED
    }
}
