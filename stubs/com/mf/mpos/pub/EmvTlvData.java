// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.EmvTlvData: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

import java.util.Arrays;
import java.util.Locale;

public class EmvTlvData {
    public final byte[] tag;
    public final byte[] data;

    public EmvTlvData(byte[] tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public boolean isTag(byte[] t) {
        return Arrays.equals(tag, t);
    }

    public String datahex2asc() {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
