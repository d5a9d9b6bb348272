// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.M1CardAuthModel
package com.landicorp.mpos.reader.model;

public class M1CardAuthModel {
    private byte keyType;
    private int sectorIndex;
    private String key;
    private String uid;

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public int getSectorIndex() {
        return sectorIndex;
    }

    public void setSectorIndex(int sectorIndex) {
        this.sectorIndex = sectorIndex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
