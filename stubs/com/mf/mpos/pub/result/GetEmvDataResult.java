// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.GetEmvDataResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;

public class GetEmvDataResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public byte[] tlvData;
    public int nDatalen;
    public byte[] randomdata;
    public String pansn;
    public String pan;
    public String track2;
    public String expiredate;
}
