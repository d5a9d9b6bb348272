package com.talnerel.http.entity.activity_mark;

import java.io.Serializable;

/**
 * The activity marks of the home page.
 */
public class ActivityMarkEntity implements Serializable {
    private String mark;
    /** "Y" while a bound reader's activation fee is unpaid. */
    private String openFee;
    /** "Y" while a VIP package must be bought before collecting. */
    private String constraintBuyComBo;

    public String getOpenFee() {
        return openFee;
    }

    public void setOpenFee(String openFee) {
        this.openFee = openFee;
    }

    public String getConstraintBuyComBo() {
        return constraintBuyComBo;
    }

    public void setConstraintBuyComBo(String constraintBuyComBo) {
        this.constraintBuyComBo = constraintBuyComBo;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
