/*
 * Builds a request for the ads of one place. It carries an ad type, a city code and a partner
 * number as public fields that also have accessors.
 */
package com.talnerel.http.entity.ad;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/homepage/getAds: the ads of one place.
 */
public class AdParam extends BaseParam {
    public String adType;
    public String cityCode;
    public String partnerNo;

    /**
     * Leaves every field null; callers set them afterwards through the setters or directly.
     */
    public AdParam() {
    }

    /**
     * Only adType is set here; cityCode and partnerNo stay null until assigned.
     */
    public AdParam(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }
}
