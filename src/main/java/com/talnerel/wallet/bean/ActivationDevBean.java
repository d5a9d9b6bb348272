/*
 * Plain serializable holder for one device activation record, made of eleven string fields, each
 * with a getter and setter. It does no parsing, validation or conversion, so amounts, times,
 * status and counts all stay in whatever string form the caller set, and any arithmetic or
 * comparison must parse them first.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * All fields are Strings, so Java serialization of this bean needs no custom handling.
 */
public class ActivationDevBean implements Serializable {
    private String activ_no;
    private String pos_type;
    private String type_no;
    private String pos_cati;
    private String pos_sn;
    private String bind_cust_no;//绑定客户号
    private String open_time;
    /**
     * Kept as a string; a caller that sums or compares fees must parse it first.
     */
    private String fee_amount;//支付费用
    private String test_amount;
    private String open_status;//开通状态
    /**
     * Stored as text, not as a number, so a value such as "10" compares as a string unless the
     * caller converts it.
     */
    private String recordnum;

    public String getPos_type() {
        return pos_type;
    }

    public void setPos_type(String pos_type) {
        this.pos_type = pos_type;
    }

    public String getType_no() {
        return type_no;
    }

    public void setType_no(String type_no) {
        this.type_no = type_no;
    }

    public String getPos_cati() {
        return pos_cati;
    }

    public void setPos_cati(String pos_cati) {
        this.pos_cati = pos_cati;
    }

    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    public String getBind_cust_no() {
        return bind_cust_no;
    }

    public void setBind_cust_no(String bind_cust_no) {
        this.bind_cust_no = bind_cust_no;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getFee_amount() {
        return fee_amount;
    }

    public void setFee_amount(String fee_amount) {
        this.fee_amount = fee_amount;
    }

    public String getTest_amount() {
        return test_amount;
    }

    public void setTest_amount(String test_amount) {
        this.test_amount = test_amount;
    }

    public String getOpen_status() {
        return open_status;
    }

    public void setOpen_status(String open_status) {
        this.open_status = open_status;
    }

    public String getRecordnum() {
        return recordnum;
    }

    public void setRecordnum(String recordnum) {
        this.recordnum = recordnum;
    }

    public String getActiv_no() {
        return activ_no;
    }

    public void setActiv_no(String activ_no) {
        this.activ_no = activ_no;
    }
}
