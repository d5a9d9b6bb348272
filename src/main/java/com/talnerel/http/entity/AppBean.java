/*
 * A Serializable holder of text values, so an entry can be passed in an Intent or Bundle. Every
 * field is a String, including flag-like ones, so callers compare text rather than booleans. Some
 * names use underscores and others camelCase; each getter and setter touches only its own field.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * An entry of the home page's service grid.
 */
public class AppBean implements Serializable {
    /**
     * Grid entry fields, named with underscores.
     */
    private String page_type;
    private String title;
    private String image_path;
    private String link_url;
    private String link_title;
    private String click_type;
    /**
     * Held as text, not a boolean; callers compare the string value.
     */
    private String is_head_menu;
    /**
     * Also text; it pairs with corner_mark_image_path, which holds the image the corner mark uses.
     */
    private String corner_mark_show;
    private String corner_mark_image_path;
    /**
     * From here on the fields are camelCase and separate from the underscore ones above.
     */
    private String idStrValue;
    private String adImg;
    private String advPlanId;
    private String advTextContent;
    /**
     * A field of its own: setting linkUrl leaves link_url unchanged, and the other way round.
     */
    private String linkUrl;

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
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

    public String getClick_type() {
        return click_type;
    }

    public void setClick_type(String click_type) {
        this.click_type = click_type;
    }

    public String getIs_head_menu() {
        return is_head_menu;
    }

    public void setIs_head_menu(String is_head_menu) {
        this.is_head_menu = is_head_menu;
    }

    public String getCorner_mark_show() {
        return corner_mark_show;
    }

    public void setCorner_mark_show(String corner_mark_show) {
        this.corner_mark_show = corner_mark_show;
    }

    public String getCorner_mark_image_path() {
        return corner_mark_image_path;
    }

    public void setCorner_mark_image_path(String corner_mark_image_path) {
        this.corner_mark_image_path = corner_mark_image_path;
    }

    public String getIdStrValue() {
        return idStrValue;
    }

    public void setIdStrValue(String idStrValue) {
        this.idStrValue = idStrValue;
    }

    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public String getAdvPlanId() {
        return advPlanId;
    }

    public void setAdvPlanId(String advPlanId) {
        this.advPlanId = advPlanId;
    }

    public String getAdvTextContent() {
        return advTextContent;
    }

    public void setAdvTextContent(String advTextContent) {
        this.advTextContent = advTextContent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Stores the value as given, with no check or trimming.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
