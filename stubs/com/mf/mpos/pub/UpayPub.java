// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.UpayPub: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

import com.mf.mpos.pub.CommEnum.TRANSTYPE;

public class UpayPub {
    /** The reader's status byte as a number (0 not initialised, 1 initialised). */
    public static int convertPosStatus(byte status) {
        return status & 0xff;
    }

    /** The start-EMV result byte as a number (0 go online, 1 approved offline, 2 declined). */
    public static int convertStartEmvResult(byte result) {
        return result & 0xff;
    }

    /** Tag 9C value for the transaction type. */
    public static int get_emv_trans_type(TRANSTYPE type) {
        switch (type) {
            case FUNC_BALANCE:
                return 0x31;
            case FUNC_PREAUTH:
                return 0x03;
            case FUNC_EC_LOAD:
            case FUNC_EC_LOAD_CASH:
                return 0x63;
            default:
                return 0x00;
        }
    }
}
