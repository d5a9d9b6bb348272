// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPocCalculateMacDataIn
package com.landicorp.mpos.reader.model;

public class MPocCalculateMacDataIn {
    private byte[] macDataIn;
    private byte macKeyIndex;
    private byte manufacturerCode;

    public byte[] getMacDataIn() {
        return macDataIn;
    }

    public void setMacDataIn(byte[] macDataIn) {
        this.macDataIn = macDataIn;
    }

    public byte getMacKeyIndex() {
        return macKeyIndex;
    }

    public void setMacKeyIndex(byte macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    public byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }
}
