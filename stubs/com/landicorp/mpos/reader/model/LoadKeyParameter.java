// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.LoadKeyParameter
package com.landicorp.mpos.reader.model;

public class LoadKeyParameter {
    private Byte masterKeyIndex;
    private byte keyID;
    private byte[] key;

    public Byte getMasterKeyIndex() {
        return masterKeyIndex;
    }

    public void setMasterKeyIndex(Byte masterKeyIndex) {
        this.masterKeyIndex = masterKeyIndex;
    }

    public byte getKeyID() {
        return keyID;
    }

    public void setKeyID(byte keyID) {
        this.keyID = keyID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
