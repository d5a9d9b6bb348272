// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosDeleteAIDParameter
package com.landicorp.mpos.reader.model;

public class MPosDeleteAIDParameter {
    private byte[] aid;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }
}
