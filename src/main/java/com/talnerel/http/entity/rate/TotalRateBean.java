/*
 * Top of the fee tree: each field holds the fees of one payment channel and leads down to a
 * CardRateBean or a UnionRateCardBean per card kind. FACE, FACEPAY and FACEPAY_A share the
 * FaceRateBean type but are separate values, so setting one never fills the others.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * A merchant's fees.
 */
public class TotalRateBean implements Serializable {
    /**
     * Field names are upper case, and the accessors repeat them exactly, as in getMPOS and
     * getCUPQRC.
     */
    private PosRateBean MPOS;
    private QuickRateBean QUICK;
    private UnionRateBean CUPQRC;
    private FaceRateBean FACE;
    /** Face pay at the national banks (FACEPAY) and at the regional banks (FACEPAY_A). */
    private FaceRateBean FACEPAY;
    private FaceRateBean FACEPAY_A;

    public FaceRateBean getFACEPAY() {
        return FACEPAY;
    }

    public void setFACEPAY(FaceRateBean FACEPAY) {
        this.FACEPAY = FACEPAY;
    }

    public FaceRateBean getFACEPAY_A() {
        return FACEPAY_A;
    }

    public void setFACEPAY_A(FaceRateBean FACEPAY_A) {
        this.FACEPAY_A = FACEPAY_A;
    }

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
