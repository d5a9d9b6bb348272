// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosAID
package com.landicorp.mpos.reader.model;

public class MPosAID {
    private byte[] aid;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }
}
