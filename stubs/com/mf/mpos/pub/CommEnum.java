// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.CommEnum: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

public class CommEnum {
    public enum COMMRET {
        NOERROR, CONNFAIL, CONNDISCONNECT, TIMEOUT, CANCEL, PARAMSERR, CMDNOTSUPPORT;

        public byte toByte() {
            return (byte) ordinal();
        }

        public String toDisplayName() {
            switch (this) {
                case NOERROR:
                    return "成功";
                case CONNFAIL:
                    return "连接失败";
                case CONNDISCONNECT:
                    return "连接断开";
                case TIMEOUT:
                    return "超时";
                case CANCEL:
                    return "取消";
                case PARAMSERR:
                    return "参数错误";
                default:
                    return "命令不支持";
            }
        }
    }
    public enum CONNECTMODE {
        BLUETOOTH, AUDIO;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum ECASHPERMIT {
        NOTALLOW, ALLOW;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum EMVDEALONLINERSP {
        SUCC, GAC2_AAC, GOTOONLINE, REJECT, GOTOSTRIPE, FAIL;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum EMVEXECTYPE {
        FULL, SIMPLE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum FORCEONLINE {
        NO, YES;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum ICAIDACTION {
        ADD, CLEAR, LIST;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum ICPUBLICKEYACTION {
        ADD, CLEAR, LIST;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum KEKTYPE {
        SINGLE, DOUBLE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum KEYINDEX {
        INDEX0, INDEX1, INDEX2, INDEX3, INDEX4, INDEX5, INDEX6, INDEX7, INDEX8, INDEX9;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum MACALG {
        X99, X919, ECB;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum MAINKEYENCRYPT {
        PLAIN, KEK;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum MAINKEYTYPE {
        SINGLE, DOUBLE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum OPENCARDTYPE {
        MAG, IC, RF, ALL;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum PANMASK {
        NOMASK, MASK;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum POSKEYTYPE {
        OK, CANCEL;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum POWERACTION {
        POWEROFF, RESTART;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum READCARDTRACK {
        TRACK2, TRACK23;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum SWIPECARDTYPE {
        MAGCARD, ICCARD, RFCARD, CANCEL, TIMEOVER, ERROR;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum TRANSTYPE {
        FUNC_SALE, FUNC_BALANCE, FUNC_PREAUTH, FUNC_EC_PURCHASE, FUNC_EC_LOAD_CASH, FUNC_EC_NOT_BIND_IN, FUNC_EC_VOID_LOAD_CASH, FUNC_BONUS_ALLIANCE, FUNC_BONUS_IIS_SALE, FUNC_INSTALMENT, FUNC_EC_LOAD, FUNC_QPBOC, FUNC_REVERSAL, FUNC_TC, FUNC_EMV_SCRIPE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum WORKKEYTYPE {
        SIGNALE, DOUBLE, DOUBLEMAG;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum UPDATERESCODE {
        SUCC, FAIL;

        public byte toByte() {
            return (byte) ordinal();
        }

        /** "00" is success, every other code a failure. */
        public static UPDATERESCODE fromString(String code) {
            return "00".equals(code) ? SUCC : FAIL;
        }
    }

    public enum UPDATESTATUS {
        BEGIN, UPDATEING, END;

        public byte toByte() {
            return (byte) ordinal();
        }

        public static UPDATESTATUS frombyte(byte b) {
            return b >= 0 && b < values().length ? values()[b] : END;
        }
    }
}
