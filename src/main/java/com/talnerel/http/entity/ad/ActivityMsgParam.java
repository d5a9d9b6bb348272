/*
 * Builds a request for activity messages. It carries a partner number and a flag preset to
 * "getActivityMessages".
 */
package com.talnerel.http.entity.ad;

import com.talnerel.http.entity.BaseParam;

/**
 * pushMessageHandle: activity messages.
 */
public class ActivityMsgParam extends BaseParam {
    public String partnerNo;
    /**
     * Preset at construction; SystemMsgParam has the same shape with a different preset flag.
     */
    public String flag = "getActivityMessages";

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
