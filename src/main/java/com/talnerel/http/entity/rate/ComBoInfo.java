package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * Whether the merchant must buy a membership.
 */
public class ComBoInfo implements Serializable {
    private String constraintBuyComBo;
    /** "Y" when the merchant holds a membership package, whose code is pckCode. */
    private String isComBoMember;
    private String pckCode;

    public String getIsComBoMember() {
        return isComBoMember;
    }

    public void setIsComBoMember(String isComBoMember) {
        this.isComBoMember = isComBoMember;
    }

    public String getPckCode() {
        return pckCode;
    }

    public void setPckCode(String pckCode) {
        this.pckCode = pckCode;
    }

    public String getConstraintBuyComBo() {
        return constraintBuyComBo;
    }

    public void setConstraintBuyComBo(String constraintBuyComBo) {
        this.constraintBuyComBo = constraintBuyComBo;
    }
}
