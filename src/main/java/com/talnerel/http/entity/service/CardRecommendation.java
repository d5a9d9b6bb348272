/*
 * Serializable display record of ten strings for one recommended card, each stored and returned
 * unchanged by its accessors. It has the same fields as LoanRecommendation, yet the two share no
 * parent, so a field added to one must be added to the other by hand if they are to stay alike.
 */
package com.talnerel.http.entity.service;

import java.io.Serializable;

/**
 * A recommended card.
 */
public class CardRecommendation implements Serializable {
    private String title;
    /**
     * image and img are separate fields; the setters never copy one into the other, so a caller
     * reading either gets null when only the other was set.
     */
    private String image;
    private String img;
    private String iconMsg;
    private String subProd;
    private String tip;
    private String tip1;
    private String tip2;
    private String tip3;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIconMsg() {
        return iconMsg;
    }

    public void setIconMsg(String iconMsg) {
        this.iconMsg = iconMsg;
    }

    public String getSubProd() {
        return subProd;
    }

    public void setSubProd(String subProd) {
        this.subProd = subProd;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getTip3() {
        return tip3;
    }

    public void setTip3(String tip3) {
        this.tip3 = tip3;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
