/*
 * An immutable event carrying the picked city's name and code, set once in the constructor.
 */
package com.talnerel.http.common.event;

/**
 * A city was picked.
 */
public class CitySelectedEvent {
    private final String cityName;
    private final String cityCode;

    public CitySelectedEvent(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        // Name "X" and code "01" print as "X(01)"; a null field prints as "null".
        return cityName + "(" + cityCode + ")";
    }
}
