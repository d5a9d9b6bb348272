/*
 * Holds one location of the phone: latitude and longitude as doubles, plus the address as
 * province, city name, district, street, street number and city code strings. Because it is
 * Serializable, it can be put whole into an Intent or a Bundle.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * Where the phone is: coordinates and address.
 */
public class LocationInfo implements Serializable {

    /**
     * An unset coordinate reads as 0.0, not as missing.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String cityName;
    /**
     * District, street and street number have getters but no setters, so they read null unless
     * something writes them without the accessors.
     */
    private String district;
    private String street;
    private String streetNo;
    private String cityCode;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
