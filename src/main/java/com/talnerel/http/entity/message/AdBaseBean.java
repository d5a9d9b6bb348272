/*
 * Serializable ad record of fourteen string fields, each with a getter and setter that store and
 * return the value unchanged. It does not extend BaseMessageBean, so it declares its own
 * page_type, click_type, link_url and link_title with the same names.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * An ad of the app server.
 */
public class AdBaseBean implements Serializable {
    private String id;
    private String title;
    /**
     * The similar pairs url with link_url, and imageUrl with image_path, are separate values;
     * setting one never fills the other.
     */
    private String url;
    private String imageUrl;
    private String image_path;
    private String page_type;
    private String click_type;
    private String link_url;
    private String link_title;
    /**
     * The start and end times are kept as raw strings; nothing here compares them or checks that
     * the end follows the start.
     */
    private String start_time;
    private String end_time;
    /**
     * popup_rule, rule_number and click_number are strings too, so any count they carry must be
     * parsed by the caller, which should expect null when a value was never set.
     */
    private String popup_rule;
    private String rule_number;
    private String click_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * getImage_path and the other underscore accessors keep the exact field names they wrap.
     */
    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPopup_rule() {
        return popup_rule;
    }

    public void setPopup_rule(String popup_rule) {
        this.popup_rule = popup_rule;
    }

    public String getRule_number() {
        return rule_number;
    }

    public void setRule_number(String rule_number) {
        this.rule_number = rule_number;
    }

    public String getClick_number() {
        return click_number;
    }

    public void setClick_number(String click_number) {
        this.click_number = click_number;
    }
}
