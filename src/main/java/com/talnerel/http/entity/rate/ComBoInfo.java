package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * Whether the merchant must buy a membership.
 */
public class ComBoInfo implements Serializable {
    private String constraintBuyComBo;

    public String getConstraintBuyComBo() {
        return constraintBuyComBo;
    }

    public void setConstraintBuyComBo(String constraintBuyComBo) {
        this.constraintBuyComBo = constraintBuyComBo;
    }
}
