// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.UpdatePosResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.UPDATERESCODE;
import com.mf.mpos.pub.CommEnum.UPDATESTATUS;

public class UpdatePosResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public UPDATESTATUS resstatus;
    public UPDATERESCODE rescode;
    public byte[] info;
    public boolean bUpdateSucc;
}
