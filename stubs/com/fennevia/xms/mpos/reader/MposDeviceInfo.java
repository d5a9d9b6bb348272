// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.MposDeviceInfo:
// written from the calls in the older reader procedures: the reader's serial number.
package com.fennevia.xms.mpos.reader;

public class MposDeviceInfo {
    private final String csn;

    MposDeviceInfo(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return csn;
    }
}
