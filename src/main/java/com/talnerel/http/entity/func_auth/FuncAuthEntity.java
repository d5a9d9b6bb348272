/*
 * Holds the feature switches, with five held as text and thirdPartyAd as a boolean. The two kinds
 * are read differently: a String compare for the first five and isThirdPartyAd for the last.
 */
package com.talnerel.http.entity.func_auth;

import java.io.Serializable;

/**
 * Which features the server turns on ("Y" or "N").
 */
public class FuncAuthEntity implements Serializable {
    /**
     * An unset text switch is null, which equals neither "Y" nor "N".
     */
    private String recommend;
    private String ocr;
    private String autoPosition;
    private String doubleCheck;
    private String settle3ys;
    /**
     * thirdPartyAd is a primitive boolean, so when it is never set it reads as false rather than
     * null.
     */
    private boolean thirdPartyAd;

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getOcr() {
        return ocr;
    }

    public void setOcr(String ocr) {
        this.ocr = ocr;
    }

    public String getAutoPosition() {
        return autoPosition;
    }

    public void setAutoPosition(String autoPosition) {
        this.autoPosition = autoPosition;
    }

    public String getDoubleCheck() {
        return doubleCheck;
    }

    public void setDoubleCheck(String doubleCheck) {
        this.doubleCheck = doubleCheck;
    }

    public String getSettle3ys() {
        return settle3ys;
    }

    public void setSettle3ys(String settle3ys) {
        this.settle3ys = settle3ys;
    }

    public boolean isThirdPartyAd() {
        return thirdPartyAd;
    }

    public void setThirdPartyAd(boolean thirdPartyAd) {
        this.thirdPartyAd = thirdPartyAd;
    }
}
