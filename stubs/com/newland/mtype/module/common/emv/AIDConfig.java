// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.emv.AIDConfig (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.emv;

public class AIDConfig {
    private byte[] aid;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }
}
