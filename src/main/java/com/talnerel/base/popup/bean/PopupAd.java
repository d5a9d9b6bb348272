package com.talnerel.base.popup.bean;

import com.talnerel.base.model.bean.AdAction;

import java.io.Serializable;

/**
 * An ad shown in a popup or a service list: its picture and what a tap on it does.
 */
public class PopupAd implements AdAction, Serializable {

    private String id;
    private String title;
    private String imageUrl;
    private String link;
    private String clickType;
    private String pageType;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The picture's address. */
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public String getClickType() {
        return clickType;
    }

    @Override
    public String getLinkUrl() {
        return link;
    }

    @Override
    public String getPageType() {
        return pageType;
    }
}
