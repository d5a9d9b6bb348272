// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.PANParameter
package com.landicorp.mpos.reader.model;

public class PANParameter {
    private byte dataKeyIndex;
    private byte forceSwipe;
    private byte manufacturerCode;

    public byte getDataKeyIndex() {
        return dataKeyIndex;
    }

    public void setDataKeyIndex(byte dataKeyIndex) {
        this.dataKeyIndex = dataKeyIndex;
    }

    public byte getForceSwipe() {
        return forceSwipe;
    }

    public void setForceSwipe(byte forceSwipe) {
        this.forceSwipe = forceSwipe;
    }

    public byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }
}
