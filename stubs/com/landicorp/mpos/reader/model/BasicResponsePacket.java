// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.BasicResponsePacket
//  The reader's answer: data and the two status bytes.
package com.landicorp.mpos.reader.model;

public class BasicResponsePacket {
    private byte sw1;
    private byte sw2;
    private byte[] data;

    public byte getSw1() {
        return sw1;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public BasicResponsePacket() {
    }

    public BasicResponsePacket(byte[] data, byte sw1, byte sw2) {
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }
}
