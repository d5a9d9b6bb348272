/*
 * Holds the outcome of an activation request: an error message and a list of ActivationDevBean
 * entries. The constructor sets both, and the setters can replace either one alone, with nothing
 * tying the two together.
 */
package com.talnerel.wallet.event;

import com.talnerel.wallet.bean.ActivationDevBean;

import java.util.List;

public class ActivationEvent {

    private String errorMsg;
    private List<ActivationDevBean> list;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<ActivationDevBean> getList() {
        return list;
    }

    public void setList(List<ActivationDevBean> list) {
        this.list = list;
    }

    public ActivationEvent(String errorMsg, List<ActivationDevBean> list) {
        this.errorMsg = errorMsg;
        this.list = list;
    }

}
