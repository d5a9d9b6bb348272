/*
 * Serializable flags and ids telling whether unread messages wait, all kept as strings rather than
 * booleans, so callers compare text such as "Y" and must handle null when a field is absent.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * Whether new messages wait.
 */
public class NewMessageBean implements Serializable {
    /**
     * hasNew is a separate value from systemMsg and campaignMsg; nothing here derives it from them
     * or keeps them in step.
     */
    private String hasNew;
    private String systemId;
    private String campaignId;
    /** "Y" when a system notice / campaign message newer than the ones last read waits. */
    private String systemMsg;
    private String campaignMsg;

    public String getSystemMsg() {
        return systemMsg;
    }

    public void setSystemMsg(String systemMsg) {
        this.systemMsg = systemMsg;
    }

    public String getCampaignMsg() {
        return campaignMsg;
    }

    public void setCampaignMsg(String campaignMsg) {
        this.campaignMsg = campaignMsg;
    }

    public String getHasNew() {
        return hasNew;
    }

    public void setHasNew(String hasNew) {
        this.hasNew = hasNew;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
