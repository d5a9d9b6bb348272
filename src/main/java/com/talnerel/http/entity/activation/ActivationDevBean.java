/*
 * Holds a card reader's serial number, an activation number and the activation fee, all as
 * strings.
 */
package com.talnerel.http.entity.activation;

import java.io.Serializable;

/**
 * A reader with its activation fee.
 */
public class ActivationDevBean implements Serializable {
    /**
     * The snake_case names run through the accessors too (getPos_sn). Renaming a field changes the
     * class's Java serialized form.
     */
    private String pos_sn;
    private String activ_no;
    private String fee_amount;

    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    public String getActiv_no() {
        return activ_no;
    }

    public void setActiv_no(String activ_no) {
        this.activ_no = activ_no;
    }

    public String getFee_amount() {
        return fee_amount;
    }

    public void setFee_amount(String fee_amount) {
        this.fee_amount = fee_amount;
    }
}
