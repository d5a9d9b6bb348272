package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * A merchant's fees.
 */
public class TotalRateBean implements Serializable {
    private PosRateBean MPOS;
    private QuickRateBean QUICK;
    private UnionRateBean CUPQRC;
    private FaceRateBean FACE;

    public PosRateBean getMPOS() {
        return MPOS;
    }

    public void setMPOS(PosRateBean MPOS) {
        this.MPOS = MPOS;
    }

    public QuickRateBean getQUICK() {
        return QUICK;
    }

    public void setQUICK(QuickRateBean QUICK) {
        this.QUICK = QUICK;
    }

    public UnionRateBean getCUPQRC() {
        return CUPQRC;
    }

    public void setCUPQRC(UnionRateBean CUPQRC) {
        this.CUPQRC = CUPQRC;
    }

    public FaceRateBean getFACE() {
        return FACE;
    }

    public void setFACE(FaceRateBean FACE) {
        this.FACE = FACE;
    }
}
