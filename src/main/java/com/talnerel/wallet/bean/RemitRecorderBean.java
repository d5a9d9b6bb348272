/*
 * Holds one remittance row as eight strings, each with a getter and setter: the receiving account
 * name and number, the amount, the type, a status with its text, and the creation and last change
 * times.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A settlement remittance.
 */
public class RemitRecorderBean implements Serializable {
    private String bank_account_name;
    private String bank_account_no;
    /**
     * The amount is text and is not parsed here.
     */
    private String remit_amount;
    private String remit_type;
    /**
     * status and statusDesc are set separately; changing one does not update the other, so the
     * text can disagree with the code.
     */
    private String status;
    private String statusDesc;
    /**
     * Both times are strings, so comparing them as times needs a parse by the caller.
     */
    private String create_time;
    private String last_modify_time;

    public String getBank_account_name() {
        return bank_account_name;
    }

    public void setBank_account_name(String bank_account_name) {
        this.bank_account_name = bank_account_name;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public String getRemit_amount() {
        return remit_amount;
    }

    public void setRemit_amount(String remit_amount) {
        this.remit_amount = remit_amount;
    }

    public String getRemit_type() {
        return remit_type;
    }

    public void setRemit_type(String remit_type) {
        this.remit_type = remit_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(String last_modify_time) {
        this.last_modify_time = last_modify_time;
    }
}
