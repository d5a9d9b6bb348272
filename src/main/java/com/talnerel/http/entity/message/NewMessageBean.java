package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * Whether new messages wait.
 */
public class NewMessageBean implements Serializable {
    private String hasNew;
    private String systemId;
    private String campaignId;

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
