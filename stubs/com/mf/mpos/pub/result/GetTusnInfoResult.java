// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.GetTusnInfoResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.message.MessageRecv;

public class GetTusnInfoResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public String tusn;
    public String random;
    public String sndata;

    /** TUSN, random and SN data as three LL strings. */
    public void loadFromMessageRecv(MessageRecv msg) {
        tusn = msg.readLLString(false);
        random = msg.readLLString(false);
        sndata = msg.readLLString(false);
    }
}
