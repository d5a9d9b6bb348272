/*
 * Holds the server's answer to an update check as seven plain strings. Nothing here parses or
 * compares them, so the version comparison and the meaning of each flag rest with whoever reads
 * the bean.
 */
package com.talnerel.http.entity.update;

import java.io.Serializable;

/**
 * The version on offer: isUpdate "N" none, "Y" offered, "C" required.
 */
public class UpdateInfo implements Serializable {
    /**
     * version is text, so comparing it with the installed version name is a string operation
     * unless a caller parses it.
     */
    private String version;
    private String isUpdate;
    private String description;
    private String url;
    /**
     * isAudit, baiduAudit and huaweiAudit are kept side by side, and this class does not combine
     * or reconcile them.
     */
    private String isAudit;
    private String baiduAudit;
    private String huaweiAudit;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(String isAudit) {
        this.isAudit = isAudit;
    }

    public String getBaiduAudit() {
        return baiduAudit;
    }

    public void setBaiduAudit(String baiduAudit) {
        this.baiduAudit = baiduAudit;
    }

    public String getHuaweiAudit() {
        return huaweiAudit;
    }

    public void setHuaweiAudit(String huaweiAudit) {
        this.huaweiAudit = huaweiAudit;
    }
}
