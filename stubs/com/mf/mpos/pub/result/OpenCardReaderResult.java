// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.OpenCardReaderResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;

public class OpenCardReaderResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public SWIPECARDTYPE cardType;
}
