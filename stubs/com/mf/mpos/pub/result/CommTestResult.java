// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.CommTestResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;

public class CommTestResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public byte[] testdata;
}
