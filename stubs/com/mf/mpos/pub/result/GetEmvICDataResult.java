// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.GetEmvICDataResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;

public class GetEmvICDataResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public byte[] PANSN_5F34;
    public byte[] PAN_5A;
    public byte[] TRACK2EQUDATA_57;
    public byte[] APPEXPIREDATE_5F24;
}
