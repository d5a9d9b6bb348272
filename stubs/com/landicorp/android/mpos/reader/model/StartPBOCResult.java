// Stand-in for the Landi reader SDK model class com.landicorp.android.mpos.reader.model.StartPBOCResult
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
    private StartPBOCResultOption option;
    private byte[] pwdData;
    private byte[] ICCardData;

    public StartPBOCResultOption getOption() {
        return option;
    }

    public void setOption(StartPBOCResultOption option) {
        this.option = option;
    }

    public byte[] getPwdData() {
        return pwdData;
    }

    public void setPwdData(byte[] pwdData) {
        this.pwdData = pwdData;
    }

    public byte[] getICCardData() {
        return ICCardData;
    }

    public void setICCardData(byte[] ICCardData) {
        this.ICCardData = ICCardData;
    }

    public enum StartPBOCResultOption {
        APPROVE, DENIAL, ONLINE_REQUEST, IC_FALL_BACK
    }
}
