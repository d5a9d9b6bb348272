/*
 * Serializable description of one value-added service product: an int id and ten String fields
 * with snake_case names, each with a plain getter and setter and no checks.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * A value-added service product.
 */
public class ServiceCommon implements Serializable {
    /**
     * id is a primitive int, so it is 0 when never set and cannot signal absence the way null can.
     */
    private int id;
    /**
     * The snake_case field names carry over into the accessor names, such as getProd_name, so any
     * mapping keyed on field or property names depends on these exact spellings.
     */
    private String prod_name;
    private String prod_info;
    private String sub_prod_info;
    /**
     * The three numbered description fields are kept separately; nothing here joins or orders
     * them.
     */
    private String prod_desc1;
    private String prod_desc2;
    private String prod_desc3;
    private String prod_feature;
    private String corner_text;
    /**
     * icon_image_path and link_url are plain Strings; no URL parsing or validation is done, so a
     * null or malformed value reaches the reader as is.
     */
    private String icon_image_path;
    private String link_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProd_name() {
        return prod_name;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public String getProd_info() {
        return prod_info;
    }

    public void setProd_info(String prod_info) {
        this.prod_info = prod_info;
    }

    public String getSub_prod_info() {
        return sub_prod_info;
    }

    public void setSub_prod_info(String sub_prod_info) {
        this.sub_prod_info = sub_prod_info;
    }

    public String getProd_desc1() {
        return prod_desc1;
    }

    public void setProd_desc1(String prod_desc1) {
        this.prod_desc1 = prod_desc1;
    }

    public String getProd_desc2() {
        return prod_desc2;
    }

    public void setProd_desc2(String prod_desc2) {
        this.prod_desc2 = prod_desc2;
    }

    public String getProd_desc3() {
        return prod_desc3;
    }

    public void setProd_desc3(String prod_desc3) {
        this.prod_desc3 = prod_desc3;
    }

    public String getProd_feature() {
        return prod_feature;
    }

    public void setProd_feature(String prod_feature) {
        this.prod_feature = prod_feature;
    }

    public String getCorner_text() {
        return corner_text;
    }

    public void setCorner_text(String corner_text) {
        this.corner_text = corner_text;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public void setIcon_image_path(String icon_image_path) {
        this.icon_image_path = icon_image_path;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
