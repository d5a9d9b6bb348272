// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosEMVCompleteResult
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {
    private AC ac;
    private byte[] responDOL;
    private byte[] responDOLWithTag;

    public AC getAc() {
        return ac;
    }

    public void setAc(AC ac) {
        this.ac = ac;
    }

    public byte[] getResponDOL() {
        return responDOL;
    }

    public void setResponDOL(byte[] responDOL) {
        this.responDOL = responDOL;
    }

    public byte[] getResponDOLWithTag() {
        return responDOLWithTag;
    }

    public void setResponDOLWithTag(byte[] responDOLWithTag) {
        this.responDOLWithTag = responDOLWithTag;
    }

    public enum AC {
        AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
    }
}
