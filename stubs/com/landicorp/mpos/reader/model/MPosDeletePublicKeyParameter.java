// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter
package com.landicorp.mpos.reader.model;

public class MPosDeletePublicKeyParameter {
    private byte[] rid;
    private byte index;

    public byte[] getRid() {
        return rid;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }
}
