/*
 * Serializable holder of location and device details for a card payment: eight String fields with
 * plain getters and setters that pass values through unchanged.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * Where and with which reader a card payment is made.
 */
public class MyExtra implements Serializable {
    private String adCode;
    /**
     * cityCode and adCode are separate fields; neither is derived from the other here.
     */
    private String cityCode;
    private String ip;
    /**
     * latitude and longitude are Strings, so no range or format check is made here; any numeric
     * use must parse them and cope with null when they were never set.
     */
    private String latitude;
    private String longitude;
    /**
     * posCati and systemTrackingNumber are kept as text, so leading zeros survive unchanged.
     */
    private String posCati;
    private String systemTrackingNumber;
    private String transDetailAddress;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPosCati() {
        return posCati;
    }

    public void setPosCati(String posCati) {
        this.posCati = posCati;
    }

    public String getSystemTrackingNumber() {
        return systemTrackingNumber;
    }

    public void setSystemTrackingNumber(String systemTrackingNumber) {
        this.systemTrackingNumber = systemTrackingNumber;
    }

    public String getTransDetailAddress() {
        return transDetailAddress;
    }

    public void setTransDetailAddress(String transDetailAddress) {
        this.transDetailAddress = transDetailAddress;
    }
}
