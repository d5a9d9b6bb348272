// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.ReadPosInfoResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;

public class ReadPosInfoResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public String sn;
    public int initStatus;
    public int btype;
    public String posVer;
    public String dataVer;
    public String customInfo;
}
