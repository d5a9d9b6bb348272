// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.result.ReadCardResult: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.message.MessageRecv;

public class ReadCardResult {
    public COMMRET commResult = COMMRET.CONNFAIL;
    public int cardType = 5;
    public boolean fallback;
    public String pan;
    public String expData;
    public String serviceCode;
    public int track2Len;
    public int track3Len;
    public String track2;
    public String track3;
    public String randomdata;
    public String pansn;
    public String icData;
    public int pinLen;
    public String pinblock;

    /** Card type code (0 swiped, 1 inserted, 2 waved, 3 cancelled, 4 timed out, 5 read error) and the card data. */
    public void loadFromMessageRecv(MessageRecv msg) {
        cardType = msg.readByte();
        fallback = msg.readByte() == 1;
        pan = msg.readLLString(false);
        expData = msg.readLLString(false);
        serviceCode = msg.readLLString(false);
        track2Len = msg.readByte();
        track3Len = msg.readByte();
        track2 = msg.readLLString(false);
        track3 = msg.readLLString(false);
        randomdata = msg.readLLString(true);
        pansn = msg.readLLString(false);
        icData = msg.readLLString(false);
        pinLen = msg.readByte();
        pinblock = msg.readLLString(true);
    }

    public String getCartTypeName() {
        switch (cardType) {
            case 0:
                return "刷卡";
            case 1:
                return "插卡";
            case 2:
                return "挥卡";
            case 3:
                return "取消";
            case 4:
                return "超时";
            default:
                return "读卡错误";
        }
    }
}
