/*
 * Carries five text fields of a pushed message (title, click type, link URL, link title and page
 * type) as a Serializable bean. Each field has a plain getter and setter with no checks, so any
 * value, including null, is stored as given.
 */
package com.talnerel.wallet.qrpay;

import java.io.Serializable;

public class PushMessage implements Serializable{
    private String title;
    private String clickType;
    private String linkUrl;
    private String linkTitle;
    private String pageType;

    public String getClickType() {
        return clickType;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPageType() {
        return pageType;
    }

    public String getTitle() {
        return title;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, and a null field prints as the word null inside
        // them, e.g. title='null'.
        return "PushMessage{" +
                "title='" + title + '\'' +
                ", clickType='" + clickType + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkTitle='" + linkTitle + '\'' +
                ", pageType='" + pageType + '\'' +
                '}';
    }
}
