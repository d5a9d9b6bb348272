// Stand-in for the Newland mPOS SDK class com.newland.mtype.DeviceInfo (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

public class DeviceInfo {
    private final String sn;
    private final String ksn;

    public DeviceInfo(String sn, String ksn) {
        this.sn = sn;
        this.ksn = ksn;
    }

    public String getSN() {
        return sn;
    }

    public String getKSN() {
        return ksn;
    }
}
