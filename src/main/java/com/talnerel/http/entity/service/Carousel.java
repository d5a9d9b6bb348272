/*
 * One carousel entry: a picture address in imgUrl and a destination in url, both strings stored as
 * given and null until set.
 */
package com.talnerel.http.entity.service;

import java.io.Serializable;

/**
 * A picture of the service page's carousel.
 */
public class Carousel implements Serializable {
    private String imgUrl;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
