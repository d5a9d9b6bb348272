/*
 * Adds three query strings to BaseParam; is_home_page is text rather than a boolean, so it carries
 * whatever flag value the caller sets.
 */
package com.talnerel.http.entity.service;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/augmentedProduct/getInfo.
 */
public class ServiceParam extends BaseParam {
    /**
     * These fields are public and also have accessors, and both paths touch the same value.
     */
    public String app_type;
    public String is_home_page;
    public String cityCode;

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getIs_home_page() {
        return is_home_page;
    }

    public void setIs_home_page(String is_home_page) {
        this.is_home_page = is_home_page;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
