// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.ReadMagcardResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.PANMASK;

public class ReadMagcardResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public boolean readResult;
    public PANMASK panMask;
    public String sPan;
    public String sExpData;
    public byte[] serviceCode;
    public int track2Len;
    public int track3Len;
    public String sTrack2;
    public String sTrack3;
    public byte[] randomdata;
}
