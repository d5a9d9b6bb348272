/*
 * Holds the four tap-target strings shared by ActivityMessageBean and SystemMessageBean, which
 * extend it and inherit these accessors. The fields are private, so subclasses reach them only
 * through the getters and setters, and a field added here reaches every subclass.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * What a message or ad opens when tapped.
 */
public class BaseMessageBean implements Serializable {
    private String page_type;
    private String click_type;
    private String link_url;
    private String link_title;

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getClick_type() {
        return click_type;
    }

    public void setClick_type(String click_type) {
        this.click_type = click_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getLink_title() {
        return link_title;
    }

    public void setLink_title(String link_title) {
        this.link_title = link_title;
    }
}
