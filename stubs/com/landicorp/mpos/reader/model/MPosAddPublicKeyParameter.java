// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter
package com.landicorp.mpos.reader.model;

public class MPosAddPublicKeyParameter {
    private byte[] rid;
    private byte index;
    private byte[] publicKey;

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

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
